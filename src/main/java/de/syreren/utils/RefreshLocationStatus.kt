package de.syreren.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import de.syreren.Mos

/**
 * Receives location provider changes for the whole process and tells the app's location listeners
 * while at least one activity is registered for location updates (value true in activities).
 */
class RefreshLocationStatus(private val activities: Map<ComponentActivity, Boolean>) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // An empty map, or one with only false values, tells no listener.
        if (activities.containsValue(true)) {
            (context.applicationContext as? Mos)?.informLocationListeners()
        }
    }
}
