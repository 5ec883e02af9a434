/*
 * Registers a barcode scanning action whose perform suspends up to twice. If camera permission is
 * missing, it parks a callback in waitingForPermission and requests permission; listener resumes
 * it. It then parks a result callback under a request code and starts the scanner activity. The
 * host must forward onActivityResult so that callback can resume the coroutine. Both pending
 * collections are read-only values that are reassigned on every change.
 */
package de.syreren.events.actions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import de.syreren.JSON
import de.syreren.MLBarcodeScannerActivity
import de.syreren.R
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ShowBarcodeScannerAction : BaseAction() {

    companion object {
        fun init(action: ShowBarcodeScannerAction) {
            AFEventHandling.registerAction(ActionType.showBarcodeScanner, action)
        }

        fun getRequestCode(id: Int): Int {
            // Example: request id 0 gives code 2048 and id 1 gives 2049.
            return id + 2048
        }
    }

    private var requestId = 0
    /**
     * Maps a request code to the callback that resumes its waiting coroutine; the entry is removed
     * when its result arrives.
     */
    private var waitingForResult = mapOf<Int, (String?) -> Unit>()
    /**
     * Every pending permission waiter is resumed and cleared together by listener.
     */
    private var waitingForPermission = listOf<(Boolean) -> Unit>()

    // Resumes every pending permission request with the camera grant result
    private val listener: (Array<String>, IntArray) -> Unit = { permission, grantResult ->
        val list = waitingForPermission
        waitingForPermission = listOf()
        for (p in list) {
            // Only the first grant result is checked, and an empty array counts as denied.
            p(grantResult.isNotEmpty() && grantResult[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    override suspend fun perform(context: EventContext): Boolean {
        // A non-Activity context or a null parameter returns true without scanning.
        val activity = context.ctx as? Activity ?: return true
        val parameter = context.parameter ?: return true

        var showTorch = true
        var showCameraSwitch = false
        var showOverlayView = true
        var formats: List<String>? = null

        // Options are parsed only for object-shaped parameters; otherwise the defaults are torch
        // on, camera switch off, overlay on and formats null.
        if (parameter.startsWith("{")) {
            val pJSON = JSON(parameter)
            showTorch = pJSON.getBoolean("showTorch") ?: true
            showCameraSwitch = pJSON.getBoolean("showCameraSwitch") ?: false
            showOverlayView = pJSON.getBoolean("showOverlayView") ?: true
            formats = pJSON.getListString("formats")
        }

        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            val granted = suspendCoroutine<Boolean> { continuation ->
                val callback: (Boolean) -> Unit = { bool -> continuation.resume(bool) }
                // The callback is queued before the request so listener can find it when the
                // answer arrives.
                waitingForPermission += callback
                askForPermission(activity)
            }

            if (!granted) {
                return BaseAction.error(context, null)
            }
        }

        // requestId grows with each call, so overlapping scans get distinct codes.
        val reqCode = getRequestCode(requestId++)
        val code = suspendCoroutine<String?> { continuation ->
            val result: (String?) -> Unit = { res -> continuation.resume(res) }
            // The callback is stored before the activity starts so an early result still finds it.
            waitingForResult += reqCode to result

            val intent = Intent(activity, MLBarcodeScannerActivity::class.java)
            intent.putExtra("showTorch", showTorch)
            intent.putExtra("showCameraSwitch", showCameraSwitch)
            intent.putExtra("showOverlayView", showOverlayView)
            intent.putExtra("formats", formats?.toTypedArray())
            activity.startActivityForResult(intent, reqCode)
        }

        // A cancelled scan or a missing "barcode" extra arrives as null.
        if (code == null) {
            return BaseAction.error(context, null)
        }

        return BaseAction.success(context, JSON(mapOf("barcode" to JSON(code))))
    }

    private fun askForPermission(activity: Activity) {
        // listener is passed inside a WeakReference; this object's field keeps it reachable.
        SystemHelper.registerPermissionRequestCallback(MosPermissions.CAMERA, WeakReference(listener))
        // activity must implement PermissionLauncher, or this cast throws ClassCastException.
        PermissionHelper.askForPermission(
            activity as PermissionLauncher,
            arrayOf(MosPermissions.CAMERA),
            activity.getString(R.string.scanPermissionQuestion)
        )
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Codes with no pending callback return with no effect.
        val result = waitingForResult.getOrElse(requestCode) { return }
        waitingForResult -= requestCode
        // Any result code other than RESULT_OK yields null, which perform reports as an error.
        if (resultCode == Activity.RESULT_OK) {
            result.invoke(data?.getStringExtra("barcode"))
        } else {
            result.invoke(null)
        }
    }
}
