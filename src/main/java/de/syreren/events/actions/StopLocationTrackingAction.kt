/*
 * Stops location tracking for the stopLocationTracking action. When the event runs in an Activity
 * and carries a parameter, the latitude, longitude and address form-data keys and the background
 * flag are read from that parameter and passed to GeoHelper.stopTracking.
 */
package de.syreren.events.actions

import android.app.Activity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.GeoHelper
import de.syreren.utils.context.EventContext

class StopLocationTrackingAction: BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.stopLocationTracking, StopLocationTrackingAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val ctx = context.ctx
        // Only an Activity host can stop tracking, so any other context ends the action quietly.
        val activity = if(ctx is Activity) ctx else null
        if (activity == null) {
            return
        }

        val parameter = context.parameter
        if (parameter == null) {
            return
        }

        val params = JSON(parameter)

        val latitudeFormDataKey = params.getString("latitudeFormDataKey")
        val longitudeFormDataKey = params.getString("longitudeFormDataKey")
        val addressFormDataKey = params.getString("addressFormDataKey")
        // A missing background flag counts as false, which also skips the step below.
        val background = params.getBoolean("background") ?: false

        GeoHelper.stopTracking(
            activity,
            latitudeFormDataKey,
            longitudeFormDataKey,
            addressFormDataKey,
            background
        )

        // For background tracking, the application's location actions are replaced by an empty
        // list; nothing happens if the application is not a Mos.
        if (background) {
            (context.ctx.applicationContext as? Mos)?.registerLocationActions(
                listOf()
            )
        }
    }
}
