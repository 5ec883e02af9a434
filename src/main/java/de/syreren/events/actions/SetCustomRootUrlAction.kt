/*
 * Stores a custom root node URL in shared preferences under customRootNodeUrl and tells the Mos
 * application's settings listener about that key.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

class SetCustomRootUrlAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.setCustomRootUrl, SetCustomRootUrlAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        // A parameter starting with { is read as JSON and its url field is used; any other
        // non-null value is the URL itself, and null ends the action.
        val url = if (context.parameter?.startsWith("{") == true) {
            JSON(context.parameter).getString("url")
        } else {
            context.parameter ?: return
        }

        SystemHelper.putSharedPref(context.ctx, "customRootNodeUrl", url)
        (context.ctx.applicationContext as? Mos)?.informSettingsListener("customRootNodeUrl")
    }
}
