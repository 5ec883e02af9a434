/*
 * Fires an "updateAvailable" event through AFEventManager, using the current activity as context
 * and lifecycle owner, or the app when no activity exists.
 */
package de.syreren

import de.syreren.events.AFEventManager

suspend fun fireUpdateAvailableEvent(app: Mos) {
    AFEventManager.fireEvent(
        type = "updateAvailable",
        ctx = app.currentActivity ?: app,
        lifecycleOwner = app.currentActivity,
        mosView = app.currentActivity?.mosView,
        previewEvents = null,
        mosViewInstance = app.currentActivity?.getMosViewInstance()
    )
}
