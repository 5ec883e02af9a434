/*
 * Fills the preference screen from the debug_preferences XML. rootKey is passed through so a
 * sub-screen can be shown.
 */
package de.syreren.debug

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import de.syreren.R

class DebugSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.debug_preferences, rootKey)
    }
}
