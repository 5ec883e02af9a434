/*
 * Clears the push-enabled flag by removing the _push_enabled key from the app's private shared
 * preferences, whose file name comes from the pref_name string resource.
 */
package de.syreren.events.actions

import android.content.Context
import de.syreren.R
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class RevokePushAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.revokePush, RevokePushAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val pref = context.ctx.getSharedPreferences(context.ctx.resources.getString(R.string.pref_name), Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.remove("_push_enabled")
        // apply writes to disk asynchronously, but the removal is visible to readers of these
        // preferences at once.
        editor.apply()
    }
}
