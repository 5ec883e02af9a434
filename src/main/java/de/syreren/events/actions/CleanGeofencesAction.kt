/*
 * Clears registered geofences through the Mos application's geofence manager, and does nothing
 * when the application is not Mos or no manager exists.
 */
package de.syreren.events.actions

import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class CleanGeofencesAction: BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        val mosApp = context.ctx.applicationContext as? Mos ?: return
        mosApp.geofenceManager?.cleanGeofences()
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.cleanGeofences, CleanGeofencesAction())
        }
    }
}
