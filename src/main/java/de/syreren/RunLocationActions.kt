/*
 * Runs the given actions with the device location as event data, passing latitude and longitude in
 * a JSON map.
 */
package de.syreren

import android.location.Location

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
            app.currentActivity,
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
