/*
 * Cancels a timeout that was scheduled earlier under a name, which defaults to "TimeoutThread".
 * When "background" is true, the AlarmManager alarm for that name is cancelled and its stored
 * intent data is cleared. Otherwise the in-process runnable is cancelled and taken out of
 * SetTimeoutAction.runnables, and the Mos handler drops every message posted with that name as
 * token.
 */
package de.syreren.events.actions

import android.app.AlarmManager
import android.content.Context
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SetTimeOutReceiver
import de.syreren.utils.context.EventContext

class CancelTimeoutAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        val params = JSON(context.parameter)
        val name = params.getString("name") ?: "TimeoutThread"
        val background = params.getBoolean("background")

        // A missing or false "background" both take the in-process path.
        if (background == true) {
            val alarmManager = context.ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            val intent = SetTimeOutReceiver.getIntentForName(context.ctx, name)
            SetTimeOutReceiver.clearIntentInformation(context.ctx, name)
            // Cancelling needs an intent that matches the one used to schedule, so it is rebuilt
            // from the name the same way.
            alarmManager.cancel(intent)
        } else {
            val runnable = SetTimeoutAction.runnables[name]
            runnable?.cancel()
            SetTimeoutAction.runnables -= name
            val mosApp = context.ctx.applicationContext as Mos
            // Removal by token also clears any pending posts for that name that the runnable map
            // might not hold.
            mosApp.handler?.removeCallbacksAndMessages(name)
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.cancelTimeout, CancelTimeoutAction())
        }
    }
}
