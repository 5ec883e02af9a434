/*
 * Swaps which live data the chat layer view follows: observers tied to the activity are removed
 * from the previous source, the observer joins the new one, and that source is stored for the next
 * swap.
 */
package de.syreren.views.layer

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import de.syreren.JSON
import de.syreren.MosActivity

class ObserveLiveDataTask(private val chatLayerView: ChatLayerView, private val activity: MosActivity, private val liveData: MediatorLiveData<List<JSON>>?, private val observer: Observer<List<JSON>>) {

    fun run() {
        chatLayerView.lastLiveData?.removeObservers(activity)
        // observe the new live data to receive updates
        liveData?.observe(activity, observer)
        chatLayerView.lastLiveData = liveData
    }

}
