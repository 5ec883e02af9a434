/*
 * Stops Quuppa DF packet advertising and removes every callback and message posted under the
 * "Quuppa" token on the Mos application's handler; init registers it for ActionType.stopTracking
 * with the given Quuppa instance.
 */
package de.syreren.events.actions

import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.Quuppa
import de.syreren.utils.context.EventContext

class StopTrackingAction(private val quuppa: Quuppa): BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        quuppa.stopDFPacketAdv()

        (context.ctx.applicationContext as Mos).handler?.removeCallbacksAndMessages("Quuppa")

        return Unit
    }

    companion object {
        fun init(quuppa: Quuppa)
        {
            AFEventHandling.registerAction(ActionType.stopTracking, StopTrackingAction(quuppa))
        }
    }
}
