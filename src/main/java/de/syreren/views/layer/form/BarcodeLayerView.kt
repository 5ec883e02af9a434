/*
 * Shows a form field that opens a camera barcode scanner when tapped and stores the scanned value
 * as the field's data. init copies the layer's scanner options and installs the overlay click
 * callback. A tap or a "default" layerAction goes through a camera-permission check to
 * captureBarcode. captureBarcode starts MLBarcodeScannerActivity and registers
 * activityResultListener on the activity. The result comes back through onActivityResult, which
 * stores the barcode and then runs the success actions, or runs the error actions on failure.
 */
package de.syreren.views.layer.form

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import de.syreren.JSON
import de.syreren.MLBarcodeScannerActivity
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.events.AFEventHandling
import de.syreren.layers.Action
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.form.BarcodeLayer
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.utils.context.LayerContext
import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BarcodeLayerView(context: LayerContext, layer: BarcodeLayer) :
    FormLayerView(context, layer) {

    companion object {
        /**
         * Base value that SystemHelper.getRequestCode combines with this view's path to build the
         * scanner's request code.
         */
        private const val CAPTURE_BARCODE_ACTIVITY_REQUEST_CODE = 3
    }

    /**
     * Scanner options copied from the layer by init; their initial values match the fallbacks init
     * uses when the layer leaves an option null.
     */
    private var successActions: List<Action>? = null
    private var errorActions: List<Action>? = null
    private var showTorch: Boolean = true
    private var showCameraSwitch: Boolean = false
    private var showOverlayView: Boolean = true
    private var formats: List<String>? = null
    // Runs the base initialisation, waits for it, then applies the barcode-specific settings.
    override val initJob: Deferred<Unit>? = (activity.get() as MosActivity?)?.coroutineScope?.async {
        super.init(layer)
        // The barcode settings are applied only after the awaited base job finishes. If there is
        // no activity or coroutine scope, initJob is null and none of these steps run.
        baseInitJob?.await()
        init(layer)
        afterInit(layer)
        checkData(context)
    }
    /**
     * Always true, because the overlay's click callback set in init is what starts a scan.
     */
    override val overlayViewNeeded: Boolean
        get() = true
    override val innerView: View
        get() = View(activity.get() as Context)

    /**
     * Starts the scan only when the first permission result is granted; an empty or denied result
     * is ignored.
     */
    private val listener: (Array<String>, IntArray) -> Unit = { _, result ->
        if (result.isNotEmpty() && result[0] == PackageManager.PERMISSION_GRANTED)
            captureBarcode()
    }

    /**
     * When the activity is gone or the camera is not granted, this falls back to a permission
     * request, and listener starts the scan after a grant.
     */
    private fun captureBarcodeChecked() {
        val activity = activity.get() as MosActivity?
        if (activity != null && activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            captureBarcode()
        } else {
            askForPermission()
        }
    }

    private fun captureBarcode() {
        val activity = activity.get() as MosActivity?
        if (activity != null) {
            val intent = Intent(activity, MLBarcodeScannerActivity::class.java)
            intent.putExtra("showTorch", showTorch)
            intent.putExtra("showCameraSwitch", showCameraSwitch)
            intent.putExtra("showOverlayView", showOverlayView)
            // Stays null when the layer names no formats.
            intent.putExtra("formats", formats?.toTypedArray())
            val requestCode = SystemHelper.getRequestCode(
                path,
                CAPTURE_BARCODE_ACTIVITY_REQUEST_CODE
            )
            // Set before the activity starts so that the scanner's result reaches this view. The
            // reference is weak, and the lambda stays alive through this view's own field.
            activity.activityResultListener = (WeakReference(activityResultListener))
            activity.startActivityForResult(
                intent,
                requestCode
            )
        }
    }

    private fun askForPermission() {
        // The callback is registered before the request so that the grant result can reach
        // listener.
        SystemHelper.registerPermissionRequestCallback(
            MosPermissions.CAMERA,
            WeakReference(listener)
        )
        val activity = activity.get() as MosActivity?
        if (activity != null) {
            PermissionHelper.askForPermission(
                activity as PermissionLauncher, arrayOf(
                    MosPermissions.CAMERA
                ), activity.getString(R.string.scanPermissionQuestion)
            )
        }
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // An identical layer is skipped; only a BarcodeLayer re-reads the scanner options.
        if (layer == this.layer) return
        super.update(context, layer)
        if (layer is BarcodeLayer) init(layer)
    }

    /**
     * The first parameter receives the result code. The suspend handling moves onto the activity's
     * coroutine scope and is dropped if the activity is gone.
     */
    private val activityResultListener: (from: Int, data: Intent?) -> Unit = { resultCode, data ->
        val activity = activity.get() as MosActivity?
        activity?.coroutineScope?.launch {
            onActivityResult(resultCode, data)
        }
    }

    suspend fun onActivityResult(
        resultCode: Int,
        data: Intent?,
    ) {
        // RESULT_OK stores the "barcode" extra, which may be null. RESULT_CANCELED does nothing.
        // Any other code runs errorActions after a 100 ms delay.
        if (resultCode == Activity.RESULT_OK) {
            // The success actions run once the scanned value has been stored.
            putData(data?.getStringExtra("barcode"), successActions?.let {
                // The Runnable is passed only when success actions exist. It launches them on the
                // application's eventsScope and skips them when the application is not Mos or the
                // activity is gone.
                Runnable {
                    (activity.get()?.application as? Mos)?.eventsScope?.launch {
                        (activity.get() ?: return@launch).apply {
                            AFEventHandling.handleLayerActions(
                                it,
                                EventContext(
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    ctx = this,
                                    lifecycleOwner = this@BarcodeLayerView.lifecycleOwner.get(),
                                    mosView = this@BarcodeLayerView.mosView,
                                    layerView = null,
                                    mosViewInstance = getMosViewInstance()
                                )
                            )
                        }
                    }
                }
            })
        } else if (resultCode != Activity.RESULT_CANCELED) {
            errorActions?.let {
                (activity.get()?.application as? Mos)?.eventsScope?.launch {
                    delay(100)
                    (activity.get() ?: return@launch).apply {
                        AFEventHandling.handleLayerActions(
                            it,
                            EventContext(
                                null,
                                null,
                                null,
                                null,
                                null,
                                ctx = this,
                                lifecycleOwner = this@BarcodeLayerView.lifecycleOwner.get(),
                                mosView = this@BarcodeLayerView.mosView,
                                layerView = null,
                                mosViewInstance = getMosViewInstance()
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Fallbacks: torch shown, camera switch hidden, overlay shown.
     */
    private fun init(layer: BarcodeLayer) {
        successActions = layer.successActions
        errorActions = layer.errorActions
        showTorch = layer.showTorch ?: true
        showCameraSwitch = layer.showCameraSwitch ?: false
        showOverlayView = layer.showOverlayView ?: true
        formats = layer.formats
        // The layer's actions are replaced by one default Action so that the overlay reports
        // having actions.
        actions = listOf(Action())
        overlayViewModel.hasActions.set(true)
        // One tap does two things: it starts the scan or permission request at once, and it
        // separately launches the default action with this view as layerView.
        overlayViewModel.clickCallback.set {
            captureBarcodeChecked()
            (activity.get()?.application as? Mos)?.eventsScope?.launch {
                (activity.get() ?: return@launch).apply {
                    AFEventHandling.handleLayerActions(
                        actions, EventContext(
                            null,
                            null,
                            null,
                            null,
                            null,
                            ctx = this,
                            lifecycleOwner = lifecycleOwner.get(),
                            mosView = this@BarcodeLayerView.mosView,
                            layerView = this@BarcodeLayerView,
                            mosViewInstance = getMosViewInstance()
                        )
                    )
                }
            }
        }
    }

    override suspend fun layerAction(parameter: JSON) {
        parameter.toListJSON().forEach { action: JSON ->
            val type = action.getString("type") ?: action.getString("action") ?: return@forEach
            // Only "default" starts a scan. The whole parameter still goes to the base class
            // afterwards, whatever types it held.
            when (type) {
                "default" -> captureBarcodeChecked()
            }
        }
        super.layerAction(parameter)
    }

    /**
     * Always returns true for this view.
     */
    override fun disableActions(): Boolean = true
}
