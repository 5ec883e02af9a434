/*
 * Receives geofence broadcasts and passes them to the application's geofence manager. It turns the
 * intent into a GeofencingEvent, logs and drops events that carry an error, and requires the
 * application context to be a Mos. It then passes the triggering geofences' request ids with the
 * transition type to fireGeofence.
 */
package de.syreren.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.orhanobut.logger.Logger

import de.syreren.Mos

class GeofenceReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        val geofenceEvent = GeofencingEvent.fromIntent(intent) ?: return
        if(geofenceEvent.hasError()) {
            Logger.e("GEOFENCE ERROR - " + geofenceEvent.errorCode)
            return
        }

        val app = context?.applicationContext as? Mos ?: return

        val geofenceTransition = geofenceEvent.geofenceTransition
        val triggeredGeofence: List<Geofence>? = geofenceEvent.triggeringGeofences

        if(triggeredGeofence != null) {
            app.geofenceManager.fireGeofence(app,
                triggeredGeofence.map { it.requestId },
                geofenceTransition)
        }
    }
}
