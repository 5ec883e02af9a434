/*
 * Moves the observer from the previous live data to the new one; a null argument only detaches.
 */
package de.syreren.views.layer

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import de.syreren.JSON
import de.syreren.MosActivity

fun MapLayerView.swapLastLiveData(
    activity: MosActivity,
    liveData: MediatorLiveData<List<JSON>>?,
    observer: Observer<List<JSON>>
) {
    lastLiveData?.removeObservers(activity)
    liveData?.observe(activity, observer)
    // Stored even when null, so the next swap has nothing stale to detach.
    lastLiveData = liveData
}
