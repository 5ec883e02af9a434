/*
 * Does the same swap for the route live data, tracked in its own field apart from lastLiveData.
 */
package de.syreren.views.layer

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import de.syreren.JSON
import de.syreren.MosActivity

fun MapLayerView.swapRouteLiveData(
    activity: MosActivity,
    liveData: MediatorLiveData<List<JSON>>?,
    observer: Observer<List<JSON>>
) {
    lastRouteLiveData?.removeObservers(activity)
    liveData?.observe(activity, observer)
    lastRouteLiveData = liveData
}
