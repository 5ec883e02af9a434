/*
 * Adds one or more values to a list stored in shared preferences, skipping values already present.
 * It writes the list back serialized and notifies a Mos application's settings listener. init
 * registers one shared instance for addUserSetting.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

internal class AddUserSettingAction : BaseAction() {
    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        var strKey: String
        var value: List<String>
        var checkBackend = false

        // A parameter that starts with "{" is read as JSON with "key" and "values". Any other
        // parameter is read as key=value.
        if (context.parameter?.startsWith("{") == true) {
            val json = JSON(context.parameter!!)
            // If the key or values is missing, or the list is empty, it returns without writing
            // anything.
            strKey = json.getString("key") ?: return
            value = json.getListString("values") ?: return
            if (value.isEmpty()) {
                return
            }
            // a JSON parameter is always saved, even if nothing was added
            checkBackend = true
        } else {
            // The split keeps at most two parts, so "tags=a=b" gives key "tags" and value "a=b".
            // Text with no "=" gives one part and is dropped below.
            val key: Array<String> = context.parameter?.split(Regex("="), 2)?.toTypedArray()
                ?: return
            if (key.size != 2) {
                return
            }
            strKey = key[0]
            value = listOf(key[1])
        }
        var currentValues: ArrayList<String> = arrayListOf()
        val oldValue: String? = SystemHelper.getSharedPrefString(context.ctx, strKey, null)
        if (oldValue != null) {
            val old = SystemHelper.deserializeFromString(oldValue)
            // A stored ArrayList keeps only its String elements. Any other result is parsed as ",
            // "-separated text: "a, b" gives [a, b], and trailing empty parts are dropped.
            if (old is ArrayList<*>) {
                for (o in old) {
                    if (o is String) {
                        currentValues.add(o)
                    }
                }
            } else {
                currentValues = ArrayList(oldValue.split(Regex(", ")).dropLastWhile { it.isEmpty() })
            }
        }
        // If [a] is stored and [a, b] is added, only b is appended, giving [a, b] and marking a
        // change.
        for (v in value) {
            if (!currentValues.contains(v)) {
                currentValues.add(v)
                checkBackend = true
            }
        }
        if (checkBackend) { //a key=value parameter is only saved if the list really changed.
            SystemHelper.putSharedPref(
                context.ctx,
                strKey,
                SystemHelper.serializeToString(currentValues)
            )
            // Listeners are only told of the key when the application context is Mos.
            val application = context.ctx.applicationContext
            if (application is Mos) {
                application.informSettingsListener(strKey)
            }
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.addUserSetting, AddUserSettingAction())
        }
    }
}
