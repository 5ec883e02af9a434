/*
 * Adds the geofences described by an event once location permissions allow it. If the permission
 * check does not pass immediately, the context is kept in lastContext and permissionListener
 * re-runs perform on the app's events scope after every requested permission is granted.
 */
package de.syreren.events.actions

import android.app.Activity
import android.content.pm.PackageManager
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.GeofenceManager
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.launch

class AddGeofencesAction : BaseAction() {
    /**
     * Holds the context of a call that is waiting for a permission result; it is cleared once it
     * is used for a retry or once geofences are added directly.
     */
    private var lastContext: EventContext? = null

    // Retries the action once all requested permissions have been granted
    private val permissionListener = { _: Array<String>, state: IntArray ->
        if (!state.contains(PackageManager.PERMISSION_DENIED)) {
            val context = lastContext
            lastContext = null
            val app = context?.ctx?.applicationContext as? Mos
            if (context != null) {
                app?.eventsScope?.launch {
                    perform(context)
                }
            }
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val geofences = GeofenceManager.getGeofences(context) ?: return
        val app = context.ctx.applicationContext as? Mos ?: return
        val geofenceManager = app.geofenceManager ?: return

        val activity = context.ctx as? Activity ?: return

        lastContext = context

        // A true result means permissions are already in place, so the geofences are added right
        // away and no retry is pending.
        if (geofenceManager.checkPermissions(activity, permissionListener)) {
            (context.ctx.applicationContext as? Mos)?.geofenceManager?.addGeofences(geofences)
            lastContext = null
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.addGeofences, AddGeofencesAction())
        }
    }
}
