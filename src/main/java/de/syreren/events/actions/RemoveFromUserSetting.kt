/*
 * Removes string entries from a list kept in shared preferences, driven by either a JSON parameter
 * with "key" and a "values" list or a plain "key=value" string. Both branches read the stored
 * string, deserialize it as an ArrayList of strings or else split it on ", ", remove the requested
 * entries, serialize the list back under the same key and then notify the Mos application's
 * settings listener of that key. init registers one instance for ActionType.removeFromUserSetting.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

class RemoveFromUserSetting: BaseAction() {
    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        // The JSON form is chosen only when the parameter begins with "{"; any other text, and a
        // null parameter, goes to the key=value branch.
        if(context.parameter?.startsWith("{") == true)
        {
            val json = JSON(context.parameter)
            val key = json.getString("key")
            val values = json.getListString("values")

            // Nothing is read or written when the key is missing or no values were given.
            if(key != null && !values.isNullOrEmpty())
            {
                val userSetting = SystemHelper.getSharedPrefString(context.ctx, key, null)

                val valueList = arrayListOf<String>()

                if(userSetting != null) {
                    // A stored value that is not a serialized list is split on ", ", so "a, b, "
                    // becomes [a, b] once dropLastWhile removes the trailing empty string.
                    val deserialized = SystemHelper.deserializeFromString(userSetting)
                    if(deserialized is ArrayList<*>) {
                        for(value in deserialized)
                            if(value is String)
                                valueList += value
                    }
                    else
                        valueList += userSetting.split(", ").dropLastWhile { it.isEmpty() }.toMutableList()
                }

                // remove deletes only the first match per requested value, e.g. stored [a, a, b]
                // with values [a] ends as [a, b].
                for(value in values)
                    if(valueList.contains(value))
                        valueList.remove(value)

                // Here the list is written back and the listener informed even when nothing
                // matched, which also turns a comma-separated value into serialized form.
                SystemHelper.putSharedPref(context.ctx, key, SystemHelper.serializeToString(valueList))

                ((context.ctx.applicationContext as? Mos)?:return).informSettingsListener(key)
            }
        }
        else
        {
            // limit = 2 splits at the first "=" only, so "list=a=b" gives key "list" and value
            // "a=b"; text without "=" yields one element and is ignored.
            val value = context.parameter?.split("=", limit = 2)?.toTypedArray()
            val activity = context.ctx

            if(value != null && value.size == 2)
            {
                val userSetting = SystemHelper.getSharedPrefString(activity, value[0], null)

                val valueList = arrayListOf<String>()

                if(userSetting != null) {
                    val deserialized = SystemHelper.deserializeFromString(userSetting)
                    if(deserialized is ArrayList<*>) {
                        for(v in deserialized)
                            if(v is String)
                                valueList += v
                    }
                    else
                        valueList += userSetting.split(", ").dropLastWhile { it.isEmpty() }.toMutableList()
                }

                // Unlike the JSON branch, this branch writes and notifies only when the value was
                // actually present.
                if(valueList.contains(value[1]))
                {
                    valueList.remove(value[1])
                    SystemHelper.putSharedPref(activity, value[0], SystemHelper.serializeToString(valueList))

                    ((context.ctx.applicationContext as? Mos)?:return).informSettingsListener(value[0])
                }
            }
        }

        return Unit
    }

    companion object {
        fun init()
        {
            AFEventHandling.registerAction(ActionType.removeFromUserSetting, RemoveFromUserSetting())
        }
    }
}
