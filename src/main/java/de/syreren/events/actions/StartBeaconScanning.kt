/*
 * Starts beacon loading, first asking for location permission when stored beacons exist and fine
 * location is not yet granted. The Mos instance is saved in a weak reference just before the
 * request so the permission listener can reach it later. The listener loads beacons only when
 * exactly two results arrive and at least one is granted. When there are no beacons or the
 * permission is already held, loading happens directly.
 */
package de.syreren.events.actions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import de.syreren.Mos
import de.syreren.R
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import java.lang.ref.WeakReference

class StartBeaconScanning : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.startBeaconScanning, StartBeaconScanning())
        }
    }

    /**
     * Set only on the permission path, so the listener reaches the application without holding it
     * strongly.
     */
    private var mos: WeakReference<Mos>? = null

    private val listener = { _: Array<String>, result: IntArray ->
        if (result.size == 2 && (result[0] == PackageManager.PERMISSION_GRANTED || result[1] == PackageManager.PERMISSION_GRANTED)) {
            mos?.get()?.beaconManager?.loadBeaconsWithPermission()
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val applicationContext = context.ctx as Activity
        val mos = applicationContext.application as Mos
        val backendService = mos.backendService
        val beacons = backendService?.beaconStore?.getAllBeacons()
        if (!beacons.isNullOrEmpty() && mos.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.mos = WeakReference(mos)
            SystemHelper.registerPermissionRequestCallback(MosPermissions.LOCATION, WeakReference(listener))
            PermissionHelper.askForPermission(applicationContext as PermissionLauncher, arrayOf(MosPermissions.LOCATION), applicationContext.getString(R.string.startLocationTrackingPermissionQuestion))
        } else {
            mos.beaconManager.loadBeaconsWithPermission()
        }
    }
}
