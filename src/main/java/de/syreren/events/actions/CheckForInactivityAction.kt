/*
 * Starts inactivity monitoring on a MosActivity. It reads the JSON parameter for an integer
 * "timeout" and an event name "event", and passes both to checkForInactivity. If the context is
 * not a MosActivity, the parameter is null, or either field is missing, the action does nothing.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class CheckForInactivityAction : BaseAction() {
    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        val activity = context.ctx as? MosActivity ?: return
        val params = context.parameter ?: return
        val json = JSON(params)
        val timeout = json.getInteger("timeout")
        val event = json.getString("event")
        // Both values are required; a timeout without an event (or the reverse) is ignored rather
        // than given a default.
        if (timeout != null && event != null) {
            activity.checkForInactivity(event, timeout)
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.checkForInactivity, CheckForInactivityAction())
        }
    }
}
