/*
 * Removes one or more shared-preference keys and notifies settings listeners once for each removed
 * key. init registers the action under deleteUserSetting.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

class DeleteUserSettingAction : BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.deleteUserSetting, DeleteUserSettingAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        // A parameter starting with { is read as JSON with a keys list. Any other string is split
        // on &, so a&b removes a and b. A null parameter ends the action.
        val keys =
            (if (context.parameter?.startsWith("{") == true) JSON(context.parameter).getListString(
                "keys"
            ) else context.parameter?.split(
                "&"
            )) ?: return

        keys.forEach {
            SystemHelper.removeSharedPref(context.ctx, it)

            if (context.ctx.applicationContext is Mos) {
                (context.ctx.applicationContext as Mos).informSettingsListener(
                    it
                )
            }
        }
    }

}
