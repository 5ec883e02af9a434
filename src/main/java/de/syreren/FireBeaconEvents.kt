/*
 * Fires the given preview events under the given type through AFEventManager, using the current
 * activity as context when one exists and the app otherwise.
 */
package de.syreren

import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager

suspend fun fireBeaconEvents(
    app: Mos,
    eventType: String,
    events: List<AFEvent>
) {
    val result = app.run {
        AFEventManager.fireEvent(
            type = eventType,
            ctx = this.currentActivity ?: this,
            lifecycleOwner = this.currentActivity,
            mosView = this.currentActivity?.mosView,
            previewEvents = events,
            mosViewInstance = this.currentActivity?.getMosViewInstance()
        )
    }
    // Listeners are told only about the tables the fired events reported as affected.
    AFEventHandling.informDatabaseListeners(app, result.affectedTables)
}
