/*
 * Launches the OCR scanner activity for an event and suspends until its text comes back. perform
 * reads optional JSON options and, if the camera permission is missing, suspends on a callback
 * queued in waitingForPermission that listener later resolves. It then stores a continuation in
 * waitingForResult under a fresh request code and starts the activity. onActivityResult must
 * receive that code to remove the entry and resume perform with the text or null.
 */
package de.syreren.events.actions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import de.syreren.JSON
import de.syreren.MLOCRScannerActivity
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

class ShowOCRScannerAction: BaseAction() {
    companion object {
        /**
         * Registers the given instance rather than a new one, so callers keep the object whose
         * onActivityResult resumes pending scans.
         */
        fun init(action: ShowOCRScannerAction) {
            AFEventHandling.registerAction(ActionType.showOCRScanner, action)
        }

        /**
         * Maps the counter to a request code: id 0 gives 2145, id 1 gives 2146.
         */
        fun getRequestCode(id: Int): Int {
            return id + 2145
        }
    }

    private var requestId = 0
    private var waitingForResult = mapOf<Int, (resultJson: String?) -> Unit>()
    private var waitingForPermission = listOf<(granted: Boolean) -> Unit>()

    /**
     * Snapshots and clears the queue before calling back, so every queued request gets this
     * result's verdict; an empty result array counts as denied.
     */
    private val listener = { _: Array<String>, result: IntArray ->
        val waiting = waitingForPermission
        waitingForPermission = listOf()
        val success =  result.isNotEmpty() && result[0] == PackageManager.PERMISSION_GRANTED
        waiting.forEach { cb -> cb(success) }
    }

    override suspend fun perform(context: EventContext): Boolean {
        val ctx = context.ctx
        if (ctx !is Activity) {
            return true
        }
        val params = context.parameter ?: return true
        var showTorch = true
        var showCameraSwitch = false
        var showOverlayView = true
        var regularExpressions: List<String>? = null
        var minimalConfidence = 0.0
        // A parameter not starting with a brace keeps every default above.
        if (params.startsWith("{")) {
            val json = JSON(params)
            showTorch = json.getBoolean("showTorch") ?: true
            showCameraSwitch = json.getBoolean("showCameraSwitch") ?: false
            showOverlayView = json.getBoolean("showOverlayView") ?: true
            regularExpressions = json.getListString("regularExpressions")
            minimalConfidence = json.getDouble("minimalConfidence") ?: 0.0
        }
        if (ctx.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Ask for permission
            if (!suspendCoroutine { cb ->
                    waitingForPermission = waitingForPermission + { granted ->
                        cb.resume(granted)
                    }
                    askForPermission(ctx)
                }) {
                return error(context, null)
            }
        }
        // Post-increment gives each launch a distinct code, so overlapping scans resume their own
        // continuation.
        val requestCode = getRequestCode(requestId++)
        val result = suspendCoroutine { cb ->
            waitingForResult = waitingForResult + (requestCode to { resultJson -> cb.resume(resultJson) })
            val intent = Intent(ctx, MLOCRScannerActivity::class.java)
            intent.putExtra("showTorch", showTorch)
            intent.putExtra("showCameraSwitch", showCameraSwitch)
            intent.putExtra("showOverlayView", showOverlayView)
            intent.putExtra("regularExpressions", regularExpressions?.toTypedArray())
            intent.putExtra("minimalConfidence", minimalConfidence)
            ctx.startActivityForResult(intent, requestCode)
        }
        // Null comes from a non-OK result code or a missing text extra.
        if (result == null) {
            return error(context, null)
        }
        val json = JSON(result)
        return success(context, json)
    }

    private fun askForPermission(ctx: Activity) {
        // The weak reference targets the listener field, which lives as long as this action.
        SystemHelper.registerPermissionRequestCallback(MosPermissions.CAMERA, WeakReference(listener))
        PermissionHelper.askForPermission(ctx as PermissionLauncher, arrayOf(MosPermissions.CAMERA), ctx.getString(R.string.scanPermissionQuestion))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Unknown codes return early, leaving other pending scans untouched.
        val cb = waitingForResult[requestCode] ?: return
        waitingForResult = waitingForResult - requestCode
        if (resultCode == Activity.RESULT_OK) {
            val text = data?.getStringExtra("text")
            cb(text)
        } else {
            cb(null)
        }
    }
}
