/*
 * Stops NFC foreground dispatch when the stopNfcReading action runs; a context that is not a
 * BaseActivity leaves the action doing nothing.
 */
package de.syreren.events.actions

import de.syreren.BaseActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class StopNFCReading : BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.stopNfcReading, StopNFCReading())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val activity = context.ctx as? BaseActivity
        activity?.stopForegroundDispatch()
    }
}
