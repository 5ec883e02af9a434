package de.syreren

import android.Manifest
import android.content.pm.PackageManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Device job: a layer's requestPermission asks through the activity's launcher and, once granted, runs its onSuccess. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DeviceTest {
    private val app = AppDriver("src/test/resources/device")

    @After
    fun stopBackend() = app.stop()

    @Test
    fun grantedPermissionRunsTheActionsOnSuccess() {
        val activity = app.start()
        app.click(activity, "Allow camera")
        val request = app.waitFor { shadowOf(activity).lastRequestedPermission }
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)

        shadowOf(app.mos).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        app.waitFor { runBlocking { app.mos.getGlobalVariable("camera") }?.takeIf { it == "granted" } }
    }
}
