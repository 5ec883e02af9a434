package de.syreren

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Device job: a backend with beaconMode always and a beacon starts and asks for the location permissions; a layer's
 * requestPermission asks through the activity's launcher and, once granted after a garbage collection, runs its
 * onSuccess.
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
