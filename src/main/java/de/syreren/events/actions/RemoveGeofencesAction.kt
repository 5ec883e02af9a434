/*
 * Removes the geofences named by an event through the geofence manager that the Mos application
 * holds, and init registers one shared instance under removeGeofences.
 */
package de.syreren.events.actions

import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.GeofenceManager
import de.syreren.utils.context.EventContext

class RemoveGeofencesAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        // A null result ends the action early, and removal is also skipped without notice when the
        // application is not Mos.
        val geofences = GeofenceManager.getGeofences(context) ?: return
        val application = context.ctx.applicationContext
        val geofenceManager = (application as? Mos)?.geofenceManager
        geofenceManager?.removeGeofences(geofences)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(
                ActionType.removeGeofences,
                RemoveGeofencesAction()
            )
        }
    }
}
