package de.syreren

import androidx.lifecycle.LifecycleOwner

import de.syreren.events.AFEventManager

suspend fun fireUpdateAvailableEvent(app: Mos) {
    // With no current activity the event falls back to the application context, and the lifecycle
    // owner and views are null.
    AFEventManager.fireEvent(
        type = "updateAvailable",
        ctx = app.currentActivity ?: app,
        lifecycleOwner = app.currentActivity as LifecycleOwner?,
        mosView = app.currentActivity?.mosView,
        previewEvents = null,
        mosViewInstance = app.currentActivity?.getMosViewInstance()
    )
}
