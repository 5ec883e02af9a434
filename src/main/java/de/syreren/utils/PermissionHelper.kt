/*
 * Translates app-level MosPermissions into Android permission strings and asks a
 * PermissionLauncher to request them, skipping any the user denied before. Before a request, a
 * listener is registered with SystemHelper for each mappable permission; given permission names
 * and grant results, it stores each denied one in shared preferences under a "denied_" key, which
 * later calls read to filter. When nothing remains to request, every mapped permission is reported
 * as false through SystemHelper.permissionRequestResult on the launcher's coroutine scope. Only
 * launchers that are also Activities trigger anything.
 */
package de.syreren.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.orhanobut.logger.Logger
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

object PermissionHelper {

    /**
     * Does nothing unless the launcher is also an Activity, and delivers the all-skipped result
     * only if it is also a ScopeOwner.
     */
    fun askForPermission(
        activity: PermissionLauncher,
        permissions: Array<MosPermissions>,
        question: String
    ) {
        try {
            val permissionsList = arrayListOf<String>()
            permissions.forEach { mosPermission ->
                when (mosPermission) {
                    MosPermissions.LOCATION -> {
                        permissionsList.add("android.permission.ACCESS_COARSE_LOCATION")
                        permissionsList.add("android.permission.ACCESS_FINE_LOCATION")
                    }

                    MosPermissions.CAMERA -> {
                        permissionsList.add("android.permission.CAMERA")
                    }

                    MosPermissions.BACKGROUND_LOCATION -> {
                        permissionsList.add("android.permission.ACCESS_BACKGROUND_LOCATION")
                    }

                    MosPermissions.WRITE_STORAGE -> {
                        permissionsList.add("android.permission.WRITE_EXTERNAL_STORAGE")
                    }

                    MosPermissions.RECORD_AUDIO -> {
                        permissionsList.add("android.permission.RECORD_AUDIO")
                    }

                    MosPermissions.PUSH -> {
                        // POST_NOTIFICATIONS exists only from API 33, so below that PUSH adds no
                        // string; for example, [LOCATION, PUSH] on API 30 yields just the two
                        // location permissions.
                        if (Build.VERSION.SDK_INT >= 33) {
                            permissionsList.add("android.permission.POST_NOTIFICATIONS")
                        }
                    }

                    else -> {}
                }
            }

            val activity1 = activity as? Activity
            if (activity1 != null) {
                val realRequestPermissions = arrayListOf<String>()
                for (permission in permissionsList) {
                    // A callback is registered only when no rationale is due; permissions that
                    // need a rationale go straight into the request list.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity1, permission)) {
                        // Permissions the user already denied are not requested again
                        if (SystemHelper.getSharedPrefBoolean(activity1, "denied_$permission")) {
                            continue
                        }
                        val mosPermission = getMosPermissionFromRealPermission(permission)
                        if (mosPermission != null) {
                            val callback = listener(activity1)
                            pendingCallbacks[mosPermission] = callback
                            SystemHelper.registerPermissionRequestCallback(
                                mosPermission,
                                WeakReference(callback)
                            )
                        }
                    }
                    // Reached for every permission not skipped as previously denied.
                    realRequestPermissions.add(permission)
                }
                if (realRequestPermissions.isNotEmpty()) {
                    activity.requestPermissions(realRequestPermissions.toTypedArray())
                } else {
                    // Here every permission was skipped as previously denied, so each is reported
                    // as false; an empty input list reports an empty map.
                    val permissionsMap = mutableMapOf<String, Boolean>()
                    for (permission in permissionsList) {
                        permissionsMap[permission] = false
                    }
                    if (activity is ScopeOwner) {
                        activity.scope.launch {
                            SystemHelper.permissionRequestResult(permissionsMap)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure is only logged, so the caller gets neither a request nor a result.
            Logger.e(e, "Error asking for permission")
        }
    }

    // Keeps the latest registered callback per permission strongly reachable, since only a weak
    // reference to it is registered
    private val pendingCallbacks = mutableMapOf<MosPermissions, (Array<String>, IntArray) -> Unit>()

    // Remembers each denied permission in the shared preferences
    private val listener: (Activity) -> (Array<String>, IntArray) -> Unit = { activity ->
        { permissions, grantResults ->
            for ((index, result) in grantResults.withIndex()) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    // The key must match the "denied_" lookup in askForPermission for this
                    // permission to be skipped on later calls.
                    SystemHelper.putSharedPref(activity, "denied_${permissions[index]}", "true")
                }
            }
        }
    }

    private fun getMosPermissionFromRealPermission(realPermission: String): MosPermissions? {
        // Both location strings map to LOCATION; an unknown string gives null, which skips
        // callback registration.
        return when (realPermission) {
            "android.permission.POST_NOTIFICATIONS" -> MosPermissions.PUSH
            "android.permission.ACCESS_FINE_LOCATION" -> MosPermissions.LOCATION
            "android.permission.ACCESS_COARSE_LOCATION" -> MosPermissions.LOCATION
            "android.permission.CAMERA" -> MosPermissions.CAMERA
            "android.permission.WRITE_EXTERNAL_STORAGE" -> MosPermissions.WRITE_STORAGE
            "android.permission.RECORD_AUDIO" -> MosPermissions.RECORD_AUDIO
            "android.permission.ACCESS_BACKGROUND_LOCATION" -> MosPermissions.BACKGROUND_LOCATION
            else -> null
        }
    }
}
