/*
 * Fires the fragment's startup and resume events in order, then passes every table they affected
 * to the database listeners in a single call.
 */
package de.syreren.fragments

import android.content.Context
import de.syreren.Mos
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager

suspend fun MosFragment.dispatchResumeEvents(first: Boolean, appStart: Boolean, context: Context, mos: Mos) {
    val results = mutableListOf<AFEventManager.EventResult>()
    // The first resume after app start fires all four events, and later resumes fire only
    // viewResumed.
    if (first) {
        if (appStart) {
            results.add(fireEvent("appDidStart", context))
            results.add(fireEvent("appResumed", context))
        }
        results.add(fireEvent("viewCreated", context))
    }
    results.add(fireEvent("viewResumed", context))

    // A table changed by several events is listed once.
    val changedTables = results.flatMap { it.affectedTables }.distinct()
    AFEventHandling.informDatabaseListeners(mos, changedTables)
}
