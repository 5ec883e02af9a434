package de.syreren

import android.location.Location

import androidx.lifecycle.LifecycleOwner

import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

suspend fun runLocationActions(
    location: Location,
    actions: List<Action>,
    app: Mos
) {
    AFEventHandling.handleActions(
        actions,
        EventContext(
            null,
            null,
            null,
            null,
            null,
            app.currentActivity ?: app,
            app.currentActivity as LifecycleOwner?,
            app.currentActivity?.mosView ?: MosView(),
            null,
            null,
            JSON(
                mapOf(
                    "latitude" to location.latitude,
                    "longitude" to location.longitude
                )
            )
        )
    )
}
