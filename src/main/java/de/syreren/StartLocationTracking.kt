/*
 * Waits five seconds, then checks whether location permissions are missing and, if any are, asks
 * for them. Fine location counts as missing only when the beacon store holds at least one beacon.
 * Background location is checked on Android Q and later regardless of beacons. Before
 * PermissionHelper asks the question, the request registers a weakly held activity listener with
 * SystemHelper for LOCATION, so the callback is in place when the request is launched.
 */
package de.syreren

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build

import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.SystemHelper

import java.lang.ref.WeakReference

import kotlinx.coroutines.delay

suspend fun startLocationTracking(backendService: BackendService, mos: Mos, activity: BaseActivity) {
    // Suspends the coroutine without blocking its thread.
    delay(5000)

    var requestPermissions = false
    val beaconStore = backendService.beaconStore

    if (beaconStore != null) {
        val beacons = beaconStore.getAllBeacons()
        if (beacons != null && beacons.isNotEmpty()) {
            if (mos.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions = true
            }
        }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        if (mos.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions = true
        }
    }

    if (requestPermissions) {
        requestLocationPermissions(activity)
    }
}

private fun requestLocationPermissions(activity: BaseActivity) {
    // The permission list depends on the SDK level; on R and later only LOCATION is asked for
    // here.
    val requiredLocationPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        listOf(MosPermissions.LOCATION)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        listOf(MosPermissions.LOCATION, MosPermissions.BACKGROUND_LOCATION)
    } else {
        listOf(MosPermissions.BACKGROUND_LOCATION)
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        SystemHelper.registerPermissionRequestCallback(MosPermissions.LOCATION, WeakReference(activity.locationFirstListener))
    } else {
        SystemHelper.registerPermissionRequestCallback(MosPermissions.LOCATION, WeakReference(activity.locationListener))
    }

    // The cast throws ClassCastException if the activity does not implement PermissionLauncher.
    PermissionHelper.askForPermission(
        activity as PermissionLauncher,
        requiredLocationPermissions.toTypedArray(),
        activity.getString(R.string.startLocationTrackingPermissionQuestion)
    )
}
