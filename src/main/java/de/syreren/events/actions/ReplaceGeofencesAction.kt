/*
 * Replaces the registered geofences with those from an event once the permission check allows it.
 * simplePerform saves the event in lastContext and calls checkPermissions with permissionListener,
 * and when that call returns true the replacement runs at once. Otherwise the listener later
 * receives the result, and if no entry was denied it runs perform again on the Mos events scope
 * with the saved context. Because init registers one shared instance, lastContext holds only the
 * latest pending request.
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

class ReplaceGeofencesAction : BaseAction() {
    private var lastContext: EventContext? = null
    private val permissionListener = { permissions: Array<String>, ints: IntArray ->
        val permissionError = ints.find { it == PackageManager.PERMISSION_DENIED }
        if (permissionError == null) {
            val localCtx = lastContext
            lastContext = null
            val application = localCtx?.ctx?.applicationContext
            if (localCtx != null && application is Mos) {
                application.eventsScope?.launch {
                    perform(localCtx)
                }
            }
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val geofences = GeofenceManager.getGeofences(context) ?: return
        val application = context.ctx.applicationContext
        val geofenceManager = (application as? Mos)?.geofenceManager
        if (geofenceManager != null) {
            val activity = context.ctx as? Activity ?: return
            lastContext = context
            val permissionsChecked = geofenceManager.checkPermissions(activity, permissionListener)
            if (permissionsChecked) {
                (context.ctx.applicationContext as? Mos)?.geofenceManager?.replaceGeofences(geofences)
                lastContext = null
            }
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(
                ActionType.replaceGeofences,
                ReplaceGeofencesAction()
            )
        }
    }
}
