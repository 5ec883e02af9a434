package de.syreren

import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager

/**
 * With no current activity, the app itself is the context and the lifecycle owner, view and view
 * instance are null.
 */
internal suspend fun fireBeaconExitEvents(eventType: String, app: Mos, events: List<AFEvent>) {
    val result = AFEventManager.fireEvent(
        eventType,
        app.currentActivity ?: app,
        app.currentActivity,
        app.currentActivity?.mosView,
        events,
        app.currentActivity?.getMosViewInstance()
    )

    AFEventHandling.informDatabaseListeners(app, result.affectedTables)
}
