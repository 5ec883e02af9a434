package de.syreren

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import kotlinx.coroutines.runBlocking
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Region
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Device job: a backend with beaconMode always and a beacon starts and asks for the location permissions; a layer's
 * requestPermission asks through the activity's launcher and, once granted after a garbage collection, runs its
 * onSuccess. With location granted, walking into the beacon's region runs its enterBeacon actions once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DeviceTest {
    private val app = AppDriver("src/test/resources/device")

    @After
    fun stopBackend() = app.stop()

    @Test
    fun beaconsAskForLocationAndAGrantedPermissionRunsTheActionsOnSuccess() {
        val activity = app.start()
        assertTrue(answerPermissionDialog(activity, PackageManager.PERMISSION_DENIED).contains(Manifest.permission.ACCESS_FINE_LOCATION))

        app.click(activity, "Allow camera")
        app.waitFor { shadowOf(activity).lastRequestedPermission.takeIf { Manifest.permission.CAMERA in it.requestedPermissions } }
        System.gc()
        shadowOf(app.mos).grantPermissions(Manifest.permission.CAMERA)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), answerPermissionDialog(activity, PackageManager.PERMISSION_GRANTED))
        app.waitFor { runBlocking { app.mos.getGlobalVariable("camera") }?.takeIf { it == "granted" } }
    }

    @Test
    fun enteringABeaconRegionRunsItsEnterActionsOnce() {
        shadowOf(app.mos).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        app.start()
        val beacons = BeaconManager.getInstanceForApplication(app.mos)
        app.waitFor { beacons.monitoringNotifiers.takeIf { it.isNotEmpty() } }
        val region = Region("door", Identifier.parse("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), Identifier.parse("1"), Identifier.parse("2"))
        // on entry the library tells each notifier the region's new state, then that it was entered
        beacons.monitoringNotifiers.forEach { it.didDetermineStateForRegion(MonitorNotifier.INSIDE, region) }
        app.waitFor { app.backend.fetched.takeIf { "/data/enter" in it } }
        beacons.monitoringNotifiers.forEach { it.didEnterRegion(region) }
        Thread.sleep(1000)
        assertEquals(1, app.backend.fetched.count { it == "/data/enter" })
    }

    /** Answers the permission dialog that [activity] started as the system does: every permission asked gets [result]. */
    private fun answerPermissionDialog(activity: Activity, result: Int): Array<String> {
        val dialog = app.waitFor { shadowOf(activity).nextStartedActivity?.takeIf { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS } }
        val names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { result }))
        return names
    }
}
