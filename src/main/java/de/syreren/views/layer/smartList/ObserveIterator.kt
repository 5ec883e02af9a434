package de.syreren.views.layer.smartList

import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.database.Database
import de.syreren.views.layer.views.SmartFilterModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the result of request [currentRequest] page by page: each page read from the iterator is
 * turned into items, sorted and handed to the adapter, so the first rows show before the whole
 * result is read. A newer request makes this one stop. At the end the list counts as complete,
 * the no-data text shows for an empty result, the filter bar is asked to count unread entries of
 * [table] again and the empty listeners are told.
 */
internal suspend fun observeIterator(
    smartList: SmartList,
    currentRequest: Int,
    iterator: Iterator<List<JSON>>,
    shouldScrollToTop: Boolean,
    database: Database,
    table: String,
    activity: MosActivity
) {
    // Marks this request as current; a newer call overwrites it, and this loop stops at its next
    // check.
    smartList.currentResult.set(currentRequest)
    val model = smartList.model
    val content = mutableListOf<SmartListItem>()
    var first = true
    // hasNext and next may read the database, so they run on IO.
    while (withContext(Dispatchers.IO) { iterator.hasNext() }) {
        val page = withContext(Dispatchers.IO) { iterator.next() }
        // Checked after every page and before anything is shown, so a stale page never reaches the
        // adapter.
        if (smartList.currentResult.get() != currentRequest) return
        content.addAll(smartList.transformContent(page) ?: emptyList())
        // A later location update sorts the shown list again.
        val sorted = smartList.sort(content.toList()) {
            activity.coroutineScope.launch { smartList.sortedListenerUpdate() }
        } ?: content.toList()
        withContext(Dispatchers.Main) {
            model.adapter.get()?.update(sorted)
            if (first && shouldScrollToTop) {
                // The incremented iteration gives a new value each time, so the scroll is seen as
                // a change.
                model.scrollToTop.set(smartList.iteration++)
            }
        }
        first = false
    }
    if (smartList.currentResult.get() != currentRequest) return
    // With no pages, the adapter is emptied so the previous result does not stay on screen.
    if (first) {
        withContext(Dispatchers.Main) { model.adapter.get()?.update(emptyList()) }
    }
    smartList.hasCompletedList = true
    model.updating.set(false)
    model.showNoDataText.set(content.isEmpty())
    // A new iteration value makes a repeat check of the same table count as new.
    model.filterModel.checkUnread.set(SmartFilterModel.CheckUnread(database, table, smartList.iteration++))
    smartList.informEmptyListener()
}
