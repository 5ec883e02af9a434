/*
 * Starts NFC reading on a BaseActivity. It stores the actions listed under "onTagActions" with the
 * Mos application and then turns on the activity's foreground dispatch. Nothing happens when the
 * list is missing or empty, or the context is not a BaseActivity.
 */
package de.syreren.events.actions

import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class BeginNFCReading: BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        val activity = context.ctx as? BaseActivity ?: return
        val onTagActions = JSON(context.parameter).getActions("onTagActions")
        if (!onTagActions.isNullOrEmpty()) {
            val mosApp = activity.application as? Mos
            // If the application is not Mos, the actions are not registered, yet foreground
            // dispatch still starts.
            mosApp?.registerNFCActions(onTagActions)
            activity.startForegroundDispatch()
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.beginNfcReading, BeginNFCReading())
        }
    }
}
