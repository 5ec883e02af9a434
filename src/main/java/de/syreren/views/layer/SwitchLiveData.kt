/*
 * Moves observation from lastLiveData to the given source under the activity's lifecycle; a null
 * source only detaches the old one.
 */
package de.syreren.views.layer

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import de.syreren.JSON
import de.syreren.MosActivity

internal fun GalleryLayerView.switchLiveData(
  activity: MosActivity,
  liveData: MediatorLiveData<List<JSON>>?,
  observer: Observer<List<JSON>>,
) {
  lastLiveData?.removeObservers(activity)
  liveData?.observe(activity, observer)
  lastLiveData = liveData
}
