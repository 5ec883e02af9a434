/*
 * Moves the activity's observation from the view's last LiveData to a new one, recorded on the
 * view.
 */
package de.syreren.views.layer

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import de.syreren.JSON
import de.syreren.MosActivity

import kotlinx.coroutines.CoroutineScope

internal class SwapLiveDataObserver(
    private val view: AutoPlayGalleryLayerView,
    private val activity: MosActivity,
    private val liveData: MediatorLiveData<List<JSON>>?,
    private val observer: Observer<List<JSON>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Drops all observers this activity registered there, not only this one.
        view.lastLiveData?.removeObservers(activity)
        liveData?.observe(activity, observer)
        view.lastLiveData = liveData
    }
}
