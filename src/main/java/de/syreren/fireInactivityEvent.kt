/*
 * Fires the named inactivity event through the event manager for this activity and its current
 * view, then informs database listeners of the tables the result marks as affected.
 */
package de.syreren

import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager

suspend fun MosActivity.fireInactivityEvent(inactivityEvent: String) {
    val result = AFEventManager.fireEvent(inactivityEvent, this, this, mosView, null, getMosViewInstance())
    // Safe cast, so null is passed on when the application is not a Mos.
    val mosApp = application as? Mos
    AFEventHandling.informDatabaseListeners(mosApp, result.affectedTables)
}
