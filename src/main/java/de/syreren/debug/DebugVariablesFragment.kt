/*
 * Builds a read-only preference screen at runtime from the app's global variables, one row per
 * entry with the key as title and the value as summary. If the application is not Mos or the
 * context is gone, no screen is set.
 */
package de.syreren.debug

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import de.syreren.Mos

class DebugVariablesFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val map = (this.context?.applicationContext as? Mos)?.getAllGlobalVariables() ?: return
        val screen = preferenceManager.createPreferenceScreen(context ?: return)
        map.entries.forEach {
            Preference(screen.context).let { pref ->
                pref.title = it.key
                pref.summary = it.value
                screen.addPreference(pref)
            }
        }
        preferenceScreen = screen
    }
}
