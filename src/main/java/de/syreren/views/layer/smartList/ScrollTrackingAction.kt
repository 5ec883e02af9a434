package de.syreren.views.layer.smartList

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager

/**
 * Records [range] as the visible rows and fires [scrollEvent] once for each row that came into
 * view since the last recorded range, with the row's tracking key, or its index when it has
 * none, as "trackingKey". Section rows are not tracked.
 */
internal suspend fun scrollTrackingAction(range: IntRange, smartList: SmartList, activity: MosActivity, scrollEvent: String) {
    val oldIndices = smartList.oldIndices
    // Stored before the adapter check, so the range moves on even without an adapter.
    smartList.oldIndices = range
    val content = smartList.model.adapter.get()?.content ?: return
    for (index in range) {
        // Example: old 0..5 and new 3..8 fire for 6, 7 and 8 only. Without an old range every row
        // fires.
        if (oldIndices?.contains(index) == true) continue
        // Indices past the end of the content are skipped.
        val item = content.getOrNull(index) ?: continue
        if (item is SmartListItemSection) continue
        val result = AFEventManager.fireEvent(
            scrollEvent,
            activity,
            smartList.lifecycleOwner.get(),
            smartList.mosView,
            null,
            activity.getMosViewInstance(),
            JSON(mapOf("trackingKey" to (item.trackingKey ?: index.toString()))),
            smartList
        )
        AFEventHandling.informDatabaseListeners(activity.application as? Mos, result.affectedTables)
    }
}
