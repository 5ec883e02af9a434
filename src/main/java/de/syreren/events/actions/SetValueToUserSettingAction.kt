/*
 * Stores one user setting in shared preferences and then notifies the application's settings
 * listeners of the changed key.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

class SetValueToUserSettingAction : BaseAction() {

    override suspend fun simplePerform(context: EventContext) {
        val parameter = JSON(context.parameter)
        val mos = context.ctx.applicationContext as? Mos

        // A parameter that does not parse as a JSON map is read as key=value text. The limit of 2
        // keeps any later '=' in the value, so a=b=c stores key a with value b=c, and text without
        // '=' is ignored.
        if (parameter.toMap() == null) {
            context.parameter?.split(Regex("="), limit = 2)?.apply {
                if (this.size == 2)  {
                    SystemHelper.putSharedPref(context.ctx, this[0], this[1])
                    mos?.informSettingsListener(this[0])
                }
            } ?: return
        } else {
            // In JSON form, both key and value must be present as strings.
            val key = parameter.getString("key") ?: return
            val value = parameter.getString("value") ?: return
            SystemHelper.putSharedPref(context.ctx, key, value)
            mos?.informSettingsListener(key)
        }
    }

    companion object {

        fun init() {
            AFEventHandling.registerAction(ActionType.setValueToUserSetting, SetValueToUserSettingAction())
        }
    }
}
