/*
 * Lowers an integer that is stored as a string in shared preferences by a given amount, then
 * notifies settings listeners of the changed key. init registers the action under
 * decrementUserSetting.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

class DecrementUserSetting : BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.decrementUserSetting, DecrementUserSetting())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val params = JSON(context.parameter)
        // When no key field is found, the whole raw parameter is used as the key, and a null
        // parameter ends the action.
        val key = params.getString("key") ?: context.parameter ?: return
        val by = params.getInteger("value") ?: 1
        // A missing or non-numeric stored value counts as 0, so decrementing by the default 1
        // stores "-1".
        val value = (SystemHelper.getSharedPrefString(
            context.ctx,
            key,
            "0"
        ) ?: "0").toIntOrNull() ?: 0

        SystemHelper.putSharedPref(
            context.ctx,
            key,
            (value - by).toString()
        )

        if (context.ctx.applicationContext is Mos) {
            (context.ctx.applicationContext as Mos).informSettingsListener(
                key
            )
        }
    }

}
