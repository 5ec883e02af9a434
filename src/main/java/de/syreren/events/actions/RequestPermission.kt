/*
 * Turns a list of permission group names from the event's JSON parameter into Android runtime
 * permissions, asks only for groups that are not yet held, and suspends until the results arrive.
 * perform looks up each name in the SDK-dependent permissionData table and in mosPermissionData,
 * and tracks the Android permission strings it still needs in permissionChecked. It then registers
 * one callback with SystemHelper for each MosPermissions value before PermissionHelper launches
 * the request. The callback marks off granted permissions and resumes with success once all are
 * granted, or with error as soon as any result is not granted.
 */
package de.syreren.events.actions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import de.syreren.JSON
import de.syreren.Mos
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RequestPermission : BaseAction() {

    companion object {
        fun init() {
            // Only this one instance is registered, so its fields hold the state of whichever
            // request is currently pending.
            AFEventHandling.registerAction(ActionType.requestPermission, RequestPermission())
        }
    }

    /**
     * Maps each awaited Android permission string to whether a callback has reported it granted.
     * Null means no request is pending, and the callback then ignores results.
     */
    var permissionChecked: MutableMap<String, Boolean>? = null

    // Only a weak reference is registered, so the pending request's callback stays a field to
    // remain reachable.
    private var permissionCallback: ((Array<String>, IntArray) -> Unit)? = null

    /**
     * The group names map to different permission strings per SDK level. Only API 33 and up has
     * "push". Below R, "locationBackground" uses the foreground location permissions.
     * "readStorage" has an empty array, so it never adds an entry to permissionChecked.
     */
    internal val permissionData: Map<String, Array<String>> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        mapOf<String, Array<String>>(
            "location" to arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            "locationBackground" to arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            "camera" to arrayOf(Manifest.permission.CAMERA),
            "photoLibrary" to arrayOf(Manifest.permission.CAMERA),
            "audio" to arrayOf(Manifest.permission.RECORD_AUDIO),
            "writeStorage" to arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            "readStorage" to arrayOf(),
            "push" to arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        )
    }
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        mapOf<String, Array<String>>(
            "location" to arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            "locationBackground" to arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            "camera" to arrayOf(Manifest.permission.CAMERA),
            "photoLibrary" to arrayOf(Manifest.permission.CAMERA),
            "audio" to arrayOf(Manifest.permission.RECORD_AUDIO),
            "writeStorage" to arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            "readStorage" to arrayOf()
        )
    }
    else {
        mapOf<String, Array<String>>(
            "location" to arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            "locationBackground" to arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            "camera" to arrayOf(Manifest.permission.CAMERA),
            "photoLibrary" to arrayOf(Manifest.permission.CAMERA),
            "audio" to arrayOf(Manifest.permission.RECORD_AUDIO),
            "writeStorage" to arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            "readStorage" to arrayOf()
        )
    }


    /**
     * These values are handed to SystemHelper and PermissionHelper. A name is still skipped when
     * permissionData lacks it, as with "push" below API 33.
     */
    private val mosPermissionData: Map<String, MosPermissions> = mapOf(
        "location" to MosPermissions.LOCATION,
        "locationBackground" to MosPermissions.BACKGROUND_LOCATION,
        "camera" to MosPermissions.CAMERA,
        "photoLibrary" to MosPermissions.CAMERA,
        "audio" to MosPermissions.RECORD_AUDIO,
        "writeStorage" to MosPermissions.WRITE_STORAGE,
        "readStorage" to MosPermissions.READ_STORAGE,
        "push" to MosPermissions.PUSH,
    )

    override suspend fun perform(context: EventContext): Boolean {
        val activity = context.ctx

        // Requests need an Activity; any other context finishes as success without asking.
        if (activity !is Activity) {
            return true
        }

        // A parameter without a "permissions" list also finishes as success.
        val perms = JSON(context.parameter).getListString("permissions") ?: return true

        // On R and newer, foreground location is requested first through a nested perform for
        // "location". That call suspends until it completes, before background location is
        // considered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && perms.contains("locationBackground")) {
            // request foreground permission separately
            val foregroundContext = EventContext(context)
            foregroundContext.parameter = JSON(
                mapOf("permissions" to listOf("location")),
            ).toJSONString()
            this.perform(foregroundContext)
        }

        var permissionsToCheck = arrayOf<String>()
        var mosPermissions = setOf<MosPermissions>()
        // Unknown names are skipped. A group counts as held if any one of its permissions is
        // granted: with only coarse location granted, "location" adds nothing.
        for (permission in perms) {

            val permissionData = this.permissionData[permission]
            val mosPermission = this.mosPermissionData[permission]

            if (permissionData == null) {
                continue
            }
            if (permissionData.any { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
                continue
            }

            permissionsToCheck += permissionData
            if (mosPermission != null) {
                mosPermissions += mosPermission
            }
        }

        // Every collected permission starts as false; if nothing was collected, the map is empty.
        this.permissionChecked = permissionsToCheck.associateWith { false }.toMutableMap()

        // Suspends until the callback or the no-request branch resumes it. Each resume is launched
        // on the app's eventsScope, and that launch is skipped if the application context is not
        // Mos.
        return suspendCoroutine { continuation ->

            val callback: (Array<String>, IntArray) -> Unit = { permissions, grantResults ->
                var permissionsChecked = this.permissionChecked
                if (permissionsChecked == null) {
                } else if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                    // Clearing the pending map first makes later callbacks for this request fall
                    // into the empty first branch.
                    this.permissionChecked = null
                    (activity.applicationContext as? Mos)?.eventsScope?.launch {
                        withContext(Dispatchers.Main) {
                        }
                        continuation.resume(BaseAction.error(context, null))
                    }
                } else {
                    // Marks each reported permission that is in the pending map and ignores all
                    // others. Example: with pending {FINE=false, COARSE=false}, a report of [FINE]
                    // sets FINE true and keeps waiting; a later report of [COARSE] completes the
                    // request.
                    for (grantedPermission in permissions) {
                        for (permissionToCheck in permissionsChecked.keys) {
                            if (grantedPermission == permissionToCheck) {
                                permissionsChecked[permissionToCheck] = true
                            }
                        }
                    }

                    this.permissionChecked = permissionsChecked
                    // Resumes only when every entry is true. Clearing the map before resuming
                    // stops a later callback from resuming the same continuation again.
                    if (permissionsChecked.values.all { checked -> checked }) {
                        this.permissionChecked = null
                        (activity.applicationContext as? Mos)?.eventsScope?.launch {
                            withContext(Dispatchers.Main) {
                            }
                            continuation.resume(BaseAction.success(context, null))
                        }
                    }
                }
            }

            this.permissionCallback = callback
            // Every MosPermissions value in the request shares the same callback.
            for (permission in mosPermissions) {
                SystemHelper.registerPermissionRequestCallback(
                    permission,
                    WeakReference(callback)
                )
            }

            if (mosPermissions.isNotEmpty()) {
                // The activity must implement PermissionLauncher, otherwise this cast throws.
                PermissionHelper.askForPermission(
                    activity as PermissionLauncher,
                    mosPermissions.toTypedArray(),
                    ""
                )
            } else {
                (activity.applicationContext as? Mos)?.eventsScope?.launch {
                    withContext(Dispatchers.Main) {
                    }
                    continuation.resume(BaseAction.success(context, null))
                }
            }

        }
    }
}
