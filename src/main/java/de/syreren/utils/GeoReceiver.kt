/*
 * Starts and stops high-accuracy fused location updates on broadcast actions and handles the
 * location broadcasts that result. startTracking registers a PendingIntent that targets this same
 * receiver with GOT_LOCATION_ACTION, so every update returns through onReceive to extractLocation.
 * That method passes the last location to GeoHelper and, when the application implements
 * LocationActionManager, to its location actions. stopTracking builds an equal PendingIntent with
 * the same request code and action, which lets the fused client find and remove the registration.
 */
package de.syreren.utils

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.orhanobut.logger.Logger

class GeoReceiver : BroadcastReceiver() {

    companion object {
        const val START_ACTION = "start"
        const val STOP_ACTION = "stop"
        const val GOT_LOCATION_ACTION = "gotLocation"
        private const val GOT_LOCATION_CODE = 423
    }

    /**
     * A null context or intent is ignored, as is any unknown action.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || context == null) {
            return
        }

        when (intent.action) {
            START_ACTION -> startTracking(context)
            STOP_ACTION -> stopTracking(context)
            GOT_LOCATION_ACTION -> extractLocation(context, intent)
        }
    }

    private fun getPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, GeoReceiver::class.java)
        intent.action = GOT_LOCATION_ACTION
        // From Android 12 a mutability flag must be given. It is mutable because the location
        // client fills the intent's extras with the result.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                context,
                GOT_LOCATION_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getBroadcast(
                context,
                GOT_LOCATION_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }


    /**
     * Does nothing when the intent carries no LocationResult or the result has no last location.
     */
    private fun extractLocation(context: Context, intent: Intent) {
        LocationResult.extractResult(intent)?.lastLocation?.also { location ->
            GeoHelper.onLocation(location)
            (context.applicationContext as? LocationActionManager)?.executeLocationActions(location)
        }
    }

    private fun startTracking(context: Context) {
        // Either fine or coarse permission is enough to continue.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            Logger.e("No permission")
            return
        }

        val locationRequest = LocationRequest.create()
        // Updates every 10 s, never faster, and batched delivery is delayed by at most 10 s.
        locationRequest.interval = 10000L
        locationRequest.fastestInterval = 10000L
        locationRequest.maxWaitTime = 10000L
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val pendingIntent = getPendingIntent(context)

        val client = LocationServices.getFusedLocationProviderClient(context)
        client.requestLocationUpdates(locationRequest, pendingIntent)

    }

    private fun stopTracking(context: Context) {
        val pendingIntent = getPendingIntent(context)

        val client = LocationServices.getFusedLocationProviderClient(context)
        client.removeLocationUpdates(pendingIntent)
    }
}
