package de.syreren.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.syreren.Mos

/**
 * Receives location mode and provider changes while an activity is resumed and tells the app's
 * location listeners.
 */
class LocationChangedListener : BroadcastReceiver() {
    /**
     * The broadcast is ignored when the application context is not a Mos.
     */
    override fun onReceive(context: Context, intent: Intent) {
        (context.applicationContext as? Mos)?.informLocationListeners()
    }
}
