/*
 * Implements the startLocationTracking action. It first makes sure fine or coarse location
 * permission is granted, then reads its JSON parameters and translates the user-facing messages if
 * needed. It then starts GeoHelper tracking with a callback object. Each position or address can
 * be written into the activity's form data, fired as a configured event, or passed to nested
 * actions. A loading dialog created before tracking is closed by the first dismissing callback or
 * by a failed start. The companion's lastDialog is shared by every run, so a new run can hide a
 * dialog left from an earlier one. The instance fields permissionListener and listener turn the
 * permission answer into a coroutine result.
 */
package de.syreren.events.actions

import android.Manifest
import android.content.pm.PackageManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.database.TranslationStore
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.utils.GeoHelper
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

import java.lang.ref.WeakReference
import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * init registers one instance with AFEventHandling, so the permission fields at the bottom belong
 * to that instance and are reused by every call dispatched through that registration.
 */
class StartLocationTrackingAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.startLocationTracking, StartLocationTrackingAction())
        }

        /**
         * Most recent dialog created by perform; each dismissal path sets it back to null on the
         * main thread.
         */
        private var lastDialog: AppCompatDialog? = null

        /**
         * Does nothing once the activity is destroyed; otherwise it dismisses, hides and cancels
         * the dialog and unregisters it from the activity, swallowing any exception those window
         * calls throw.
         */
        fun dismissDialog(activity: MosActivity, dialog: AppCompatDialog) {
            if (!activity.isDestroyed) {
                try {
                    dialog.dismiss()
                    dialog.hide()
                    dialog.cancel()
                    activity.unregisterDialog(dialog)
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
    }

    /**
     * Returns true without tracking when the context is not a MosActivity or no parameters are
     * given, the error result when permission is refused, and otherwise success or error depending
     * on whether GeoHelper.startTracking reports that tracking started.
     */
    override suspend fun perform(context: EventContext): Boolean {
        val ctx = context.ctx
        val paramsSrc = context.parameter
        if (ctx !is MosActivity || paramsSrc == null)
            return true
        // Either permission is enough; the user is asked only when both are missing.
        if (ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Suspends until the permission answer arrives: permissionListener is pointed at this
            // continuation, the instance's listener is registered by WeakReference (the field
            // keeps it reachable), and then the request is shown. A false answer ends the action
            // with the error result.
            if (!suspendCoroutine<Boolean> { continuation ->
                permissionListener = { granted ->
                    continuation.resume(granted)
                }
                SystemHelper.registerPermissionRequestCallback(MosPermissions.LOCATION, WeakReference(listener))
                PermissionHelper.askForPermission(ctx, arrayOf(MosPermissions.LOCATION), ctx.getString(R.string.startLocationTrackingPermissionQuestion))
            }) {
                return error(context, null)
            }
        }
        // Each key is optional and treated as absent when null; the two flags count as set only
        // when explicitly true.
        val params = JSON(paramsSrc)
        val latitudeFormDataKey = params.getString("latitudeFormDataKey")
        val longitudeFormDataKey = params.getString("longitudeFormDataKey")
        val addressFormDataKey = params.getString("addressFormDataKey")
        var loadingMessage = params.getString("loadingMessage")
        var disabledMessage = params.getString("disabledMessage")
        var failedMessage = params.getString("failedMessage")
        val onPosition = params.getString("onPosition")
        val onAddress = params.getString("onAddress")
        val fireMultipleEvents = params.getBoolean("fireMultipleEvents") == true
        val actions = params.getActions("actions")
        val background = params.getBoolean("background") == true
        // Nothing can consume a position here: both coordinate keys must be set to store one, and
        // no event name is configured. The action then returns true
        // without tracking.
        if ((latitudeFormDataKey == null || longitudeFormDataKey == null)
            && addressFormDataKey == null
            && (onPosition == null && onAddress == null)
            && (actions == null || actions.isEmpty()))
            return true
        // The raw texts are kept so replaceInString works from the originals. If any of the three
        // contains a translation, every present message is run through the application's store for
        // the device language; if the store is unavailable, the raw texts stay.
        val originalLoadingMessage = loadingMessage
        val originalDisabledMessage = disabledMessage
        val originalFailedMessage = failedMessage
        if ((originalLoadingMessage != null && TranslationStore.containsTranslation(originalLoadingMessage))
            || (originalDisabledMessage != null && TranslationStore.containsTranslation(originalDisabledMessage))
            || (originalFailedMessage != null && TranslationStore.containsTranslation(originalFailedMessage))) {
            val language = SystemHelper.getLanguage(ctx)
            val translationStore = (ctx.applicationContext as? Mos)?.backendService?.translationStore
            if (translationStore != null) {
                if (originalLoadingMessage != null)
                    loadingMessage = translationStore.replaceInString(originalLoadingMessage, language)
                else
                    loadingMessage = null
                if (originalDisabledMessage != null)
                    disabledMessage = translationStore.replaceInString(originalDisabledMessage, language)
                else
                    disabledMessage = null
                if (originalFailedMessage != null)
                    failedMessage = translationStore.replaceInString(originalFailedMessage, language)
                else
                    failedMessage = null
            }
        }

        // In background mode the nested actions are handed to the application instead; the
        // position callback skips them when background is true.
        if (background && actions != null && actions.isNotEmpty())
            (ctx.application as? Mos)?.registerLocationActions(actions)

        // A dialog still showing from an earlier run is closed on the main thread before
        // lastDialog is replaced.
        lastDialog.let {
            if (it != null && it.isShowing) {
                withContext(Dispatchers.Main) {
                    try {
                        it.hide()
                        it.cancel()
                        it.dismiss()
                    } catch (_: Exception) {
                        // ignore
                    }
                }
            }
        }
        val activity = ctx as? MosActivity ?: return true
        // Marks that a loading dialog belongs to this run; the first callback that dismisses it
        // clears the flag, so later callbacks schedule no further dismissal.
        var dialogShowing = false
        // The dialog is always created and registered on the main thread, but it gets content and
        // is shown only when a loading message exists.
        val dialog = withContext(Dispatchers.Main) {
            val newDialog = AppCompatDialog(ctx)
            lastDialog = newDialog
            activity.registerDialog(newDialog)
            if (loadingMessage != null) {
                newDialog.setContentView(R.layout.dialog_loading)
                val textView = newDialog.findViewById<TextView>(R.id.loadingText)
                textView?.text = loadingMessage
                if (!activity.isFinishing)
                    newDialog.show()
                dialogShowing = true
            }
            newDialog
        }
        // The Boolean result tells whether tracking started; the callback may then be invoked
        // repeatedly, so its state persists across calls.
        val result = GeoHelper.startTracking(activity, latitudeFormDataKey, longitudeFormDataKey, addressFormDataKey, background, object : GeoHelper.PositionCallback {
            // With fireMultipleEvents false, each flag latches after the first event, so
            // onPosition and onAddress fire once; with it true they stay false and every update
            // fires.
            private var addressCalled = false
            private var positionCalled = false
            override fun gotPosition(latitude: Double, longitude: Double) {
                if (dialogShowing) {
                    activity.coroutineScope.launch(Dispatchers.Main) {
                        dismissDialog(activity, dialog)
                        lastDialog = null
                    }
                    dialogShowing = false
                }
                if (latitudeFormDataKey != null && longitudeFormDataKey != null) {
                    val app = ctx.application as? Mos
                    app?.eventsScope?.launch {
                        val formData = activity.getFormData(null)
                        // Formatted with %f in Locale.US, so 52.52 is stored as "52.520000" with a
                        // dot whatever the device locale; the writes run on the application's
                        // events scope.
                        formData.put("%f".format(Locale.US, latitude), latitudeFormDataKey)
                        formData.put("%f".format(Locale.US, longitude), longitudeFormDataKey)
                    }
                }
                if (onPosition != null && (!positionCalled)) {
                    positionCalled = !fireMultipleEvents
                    // Event data carries latitude and longitude; the event's affectedTables go to
                    // the database listeners so dependent views can refresh.
                    val eventData = JSON("{}")
                    eventData.put(latitude, "latitude")
                    eventData.put(longitude, "longitude")
                    ctx.coroutineScope.launch @Suppress("DeferredResultUnused") {
                        val res = AFEventManager.fireEvent(onPosition, ctx, context.lifecycleOwner, context.mosView, null, context.mosViewInstance, eventData, context.layerView)
                        val app = ctx.application as? Mos
                        AFEventHandling.informDatabaseListeners(app, res.affectedTables)
                    }
                }
                // In foreground mode, every position runs the nested actions with a fresh
                // EventContext holding only the context, the view references and {latitude,
                // longitude} as data.
                if (!background && actions != null) {
                    ctx.coroutineScope.launch {
                        AFEventHandling.handleActions(actions, EventContext(null, null, null, null, null, context.ctx, context.lifecycleOwner, context.mosView, context.layerView, null, JSON(mapOf("latitude" to latitude, "longitude" to longitude))))
                    }
                }
            }

            // An address closes the loading dialog only when an address form key is configured;
            // otherwise only a position, a disabled report or a failed start closes it.
            override fun gotAddress(address: String) {
                if (addressFormDataKey != null) {
                    val app = ctx.application as? Mos
                    app?.eventsScope?.launch {
                        activity.getFormData(null).put(address, addressFormDataKey)
                    }
                    if (dialogShowing) {
                        activity.coroutineScope.launch(Dispatchers.Main) {
                            dismissDialog(activity, dialog)
                            lastDialog = null
                        }
                        dialogShowing = false
                    }
                }
                if (onAddress != null && (!addressCalled)) {
                    addressCalled = !fireMultipleEvents
                    val eventData = JSON("{}")
                    eventData.put(address, "address")
                    ctx.coroutineScope.launch @Suppress("DeferredResultUnused") {
                        val res = AFEventManager.fireEvent(onAddress, ctx, context.lifecycleOwner, context.mosView, null, context.mosViewInstance, eventData, context.layerView)
                        val app = ctx.application as? Mos
                        AFEventHandling.informDatabaseListeners(app, res.affectedTables)
                    }
                }
            }

            // Location services are off: the dialog is closed, disabledMessage is shown if set,
            // and a stopLocationTracking action is dispatched with the same parameters and
            // dynamic-parameter settings.
            override fun locationDisabled() {
                if (dialogShowing) {
                    activity.coroutineScope.launch(Dispatchers.Main) {
                        dismissDialog(activity, dialog)
                        lastDialog = null
                    }
                    dialogShowing = false
                }
                if (disabledMessage != null)
                    ShowMessageAction.showMessage(ctx, null, disabledMessage)
                ctx.coroutineScope.launch {
                    val s = EventContext(
                        ActionType.stopLocationTracking,
                        paramsSrc,
                        context.dynamicParams,
                        context.dynamicParamsLeadingDelimiter,
                        context.dynamicParamsTrailingDelimiter,
                        ctx, context.lifecycleOwner, context.mosView, context.layerView,
                        context.mosViewInstance
                    )
                    AFEventHandling.handleAction(s)
                }
            }
        })
        // On failure the dialog is closed synchronously on the main thread before failedMessage is
        // shown and the error result is returned.
        if (result)
            return success(context, null)
        else {
            if (dialogShowing) {
                withContext(Dispatchers.Main) {
                    dismissDialog(activity, dialog)
                    lastDialog = null
                }
                dialogShowing = false
            }
            if (failedMessage != null)
                ShowMessageAction.showMessage(ctx, null, failedMessage)
            return error(context, null)
        }
    }

    /**
     * Resumes the pending permission wait; listener swaps it back to a no-op before calling it, so
     * one continuation is resumed only once.
     */
    private var permissionListener: ((Boolean) -> Unit) = {
    }

    /**
     * Reports granted only when exactly two results arrive and either one is granted; for example
     * [denied, granted] gives true, while a one-entry array gives false even if it is granted.
     */
    private val listener: ((Array<out String>, IntArray) -> Unit) = { _, res ->
        val l = permissionListener
        permissionListener = {
        }
        l(res.size == 2 && (res[0] == PackageManager.PERMISSION_GRANTED || res[1] == PackageManager.PERMISSION_GRANTED))
    }
}
