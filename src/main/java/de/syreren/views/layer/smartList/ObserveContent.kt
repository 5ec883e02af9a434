package de.syreren.views.layer.smartList

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import de.syreren.JSON
import de.syreren.MosActivity

/**
 * Moves the list onto the live data of its newest query: the observer of the previous query is
 * detached first, so only one query feeds the list. Must run on the main thread.
 */
internal fun observeContent(
    smartList: SmartList,
    activity: MosActivity,
    liveData: LiveData<Iterator<List<JSON>>>,
    observer: Observer<Iterator<List<JSON>>>
) {
    // The old observer is removed first, so results of the previous query no longer reach the
    // list.
    smartList.lastObserver?.let { smartList.lastLiveData?.removeObserver(it) }
    smartList.lastLiveData = liveData
    smartList.lastObserver = observer
    // Bound to the activity's lifecycle, so updates stop once it is destroyed.
    liveData.observe(activity, observer)
}
