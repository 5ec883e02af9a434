/*
 * Switches which live data the activity observes for this container, and stores it so the next
 * switch can detach it.
 */
package de.syreren.views.layer

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import de.syreren.JSON
import de.syreren.MosActivity

internal fun observeLiveData(view: ContainerView, activity: MosActivity, liveData: MediatorLiveData<List<JSON>>?, observer: Observer<List<JSON>>) {
    // Removes every observer the activity registered on the previous source, so a replaced source
    // stops sending updates.
    view.lastLiveData?.apply {  removeObservers(activity) }
    liveData?.apply { observe(activity, observer)}
    view.lastLiveData = liveData
}
