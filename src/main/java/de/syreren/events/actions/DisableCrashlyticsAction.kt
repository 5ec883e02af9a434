/*
 * Turns off Crashlytics crash collection and records that choice as true under disable_crashlytics
 * in the default shared preferences. init registers the action under disableCrashlytics.
 */
package de.syreren.events.actions

import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class DisableCrashlyticsAction : BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.disableCrashlytics, DisableCrashlyticsAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context.ctx).edit()
        preferences.putBoolean("disable_crashlytics", true)
        // apply saves in the background without blocking, and the flag is queued before collection
        // is switched off.
        preferences.apply()
    
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
    }

}
