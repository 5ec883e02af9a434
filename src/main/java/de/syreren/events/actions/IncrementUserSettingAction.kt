/*
 * Adds an integer to a number stored as a string in shared preferences, then notifies the
 * application's settings listener for that key.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

class IncrementUserSettingAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        val parameterJSON = JSON(context.parameter)

        // Without a "key" field the raw parameter text is the key; a null parameter ends the
        // action.
        val key = parameterJSON.getString("key") ?: context.parameter ?: return
        val value = parameterJSON.getInteger("value") ?: 1

        val ctx = context.ctx
        val currentValue = SystemHelper.getSharedPrefString(ctx, key, "0") ?: "0"
        // A stored value that isn't an integer counts as 0, so "abc" plus the default step 1
        // becomes "1".
        val newValue = currentValue.toIntOrNull() ?: 0
        SystemHelper.putSharedPref(ctx, key, newValue.plus(value).toString())

        // The notification is skipped if the application isn't a Mos, but the value is already
        // written.
        val mos = context.ctx.applicationContext as? Mos ?: return
        mos.informSettingsListener(key)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.incrementUserSetting, IncrementUserSettingAction())
        }
    }
}
