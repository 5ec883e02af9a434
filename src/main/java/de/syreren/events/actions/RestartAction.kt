/*
 * Restarts the app flow: it resets the list manager's first node and launches StartActivity in a
 * fresh task. When reset is true, it also removes the stored update and base URLs from the STATE
 * preferences.
 */
package de.syreren.events.actions

import android.app.Activity
import android.content.Context
import android.content.Intent
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.StartActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class RestartAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        // The Mos application is taken from the activity, so a context that is not an activity
        // ends the action before anything is reset.
        val application = (context.ctx as? Activity)?.application
        val appFW = application as? Mos
        val backendService = appFW?.backendService ?: return

        val reset = JSON(context.parameter).getBoolean("reset") ?: false
        val listManager = backendService.listManager
        listManager?.resetFirstNode(reset)
        if (reset) {
            val editor = context.ctx.getSharedPreferences("STATE", Context.MODE_PRIVATE).edit()
            editor.remove("UPDATE_URL")
            editor.remove("BASE_URL")
            editor.apply()
        }
        val intent = Intent(context.ctx, StartActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK clears the existing task, so StartActivity becomes its
        // only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        (context.ctx as? Activity)?.startActivity(intent)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(
                ActionType.restart,
                RestartAction()
            )
        }
    }
}
