package de.syreren.views.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.View
import androidx.databinding.DataBindingUtil
import com.orhanobut.logger.Logger
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerGoniometerBinding
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.layers.subLayer.GoniometerLayer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.form.CameraLayerView
import de.syreren.views.layer.views.LayerGoniometerView
import de.syreren.views.layer.views.LayerGoniometerViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.atan2

class GoniometerLayerView(context: LayerContext, layer: GoniometerLayer): LayerView(context, layer), BaseActivity.AccelerationListener {

    private val model = LayerGoniometerViewModel()
    /**
     * Weak reference to the inflated root, set only when that root is a LayerGoniometerView;
     * saveImage draws the overlay from it, so it stays null until innerView has been read.
     */
    private var cachedView: WeakReference<LayerGoniometerView>? = null

    init {
        (activity.get() as MosActivity?)?.let {
            // Registration runs in the activity's coroutine scope, so it may finish after the
            // constructor returns; onDestroy deregisters this listener.
            it.coroutineScope.launch {
                it.accelerationSensorNeeded(this@GoniometerLayerView)
            }
        }
        init(layer)
    }

    /**
     * Each read inflates a fresh binding bound to the same model and replaces cachedView, so the
     * last inflated view is the one saveImage draws; without an activity an empty plain View is
     * returned.
     */
    override val innerView: View get() {
        return (activity.get() as MosActivity?)?.let{
            DataBindingUtil.inflate<LayerGoniometerBinding>(it.layoutInflater, R.layout.layer_goniometer, it.drawerLayout, false).also { p ->
                p.data = model
                val root = p.root
                if (root is LayerGoniometerView) cachedView = WeakReference(root)
            }.root
        } ?: View(activity.get())
    }

    /**
     * Copies the layer configuration into the model: colors fall back to black, rotation to 0,
     * line size to 2 and dot size to 10.
     */
    private fun init(layer: GoniometerLayer) {
        val activity = activity.get() as MosActivity?
        model.rotation.set(layer.rotation ?: 0)
        model.staticLineColor.set(SystemHelper.parseColor(activity, layer.staticLineColor, "#000000"))
        model.referenceLineColor.set(SystemHelper.parseColor(activity, layer.referenceLineColor, "#000000"))
        model.lineSize.set(layer.lineSize ?: 2)
        model.centerDotColor.set(SystemHelper.parseColor(activity, layer.centerDotColor, "#000000"))
        model.dotSize.set(layer.dotSize ?: 10)

        model.fontColor.set(SystemHelper.parseColor(activity, layer.fontColor, "#000000"))
        model.font.set(backendService.typefaceManager?.getTypeface(layer.font))
        try {
            layer.fontSize?.toDouble()?.let { fontSize ->
                (this.activity.get() as MosActivity?)?.systemHelper?.let {
                    model.textSize.set(it.toScaledPx(fontSize))
                }
            }
        } catch (_: NumberFormatException) {}
    }

    private fun reset() {
        // Turns measurement off and zeroes the offset and both angles, so the next activation
        // starts from a zero display.
        model.goniActive.set(false)
        model.deltaAngle.set(0f)
        model.rawAngle.set(0f)
        model.angle.set(0f)
    }

    private fun toggle(params: JSON?) {
        if (model.goniActive.get()) {
            model.goniActive.set(false)
            fireEvent(params?.getString("inActive"), null)
        } else {
            val goniActive = params?.getString("goniActive")
            model.goniActive.set(true)
            // Storing the current raw angle as the offset makes the displayed angle count from the
            // device's position at activation.
            model.deltaAngle.set(model.rawAngle.get())
            fireEvent(goniActive, null)
        }
    }

    private fun fireEvent(event: String?, uri: String?) {
        // Does nothing when no event name is given; a uri is passed to the event as a JSON object
        // under the key "uri".
        event?.let { e ->
            val p = uri?.let { u -> JSON(mapOf("uri" to u)) }
            (activity.get() as MosActivity?)?.let { a ->
                (a.application as? Mos)?.eventsScope?.launch {
                    // The activity is looked up again inside the coroutine because it may have
                    // gone away before the launch runs.
                    val activity = activity.get() as MosActivity? ?: return@launch
                    AFEventManager.fireEvent(e, activity, this@GoniometerLayerView.lifecycleOwner.get(), mosView, null, activity.getMosViewInstance(), p, this@GoniometerLayerView).let {
                        AFEventHandling.informDatabaseListeners(activity.application as? Mos, it.affectedTables)
                    }
                }
            }
        }
    }

    /**
     * Draws the photo from the named camera layer, unscaled and centred, onto a bitmap the size of
     * the last layout, then overlays the goniometer and writes a JPEG; for example a 1200x1600
     * photo on a 1080x1920 layout lands at offset (-60, 160), cropping 60 px on each side.
     */
    private suspend fun saveImage(params: JSON?) {
        val activity = activity.get() as MosActivity? ?: return
        val layout = layoutEngine
        // These early returns fire no event, unlike the failures below.
        if(params == null || container == null || layout == null) return

        val identifier = params.getString("cameraLayer")
        val successEvent = params.getString("success")
        val errorEvent = params.getString("error")
        try {
            if(identifier == null) {
                fireEvent(errorEvent, null)
                return
            }

            val upstreamLayer = container?.getViewByName(identifier, null, true)
            if(upstreamLayer !is CameraLayerView) {
                fireEvent(errorEvent, null)
                return
            }

            // Only the first file stored under the camera layer's form data key is used.
            val file = upstreamLayer.getFiles()?.get(upstreamLayer.formDataKey)?.firstOrNull()
            if(file == null) {
                fireEvent(errorEvent, null)
                return
            }
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            val photoBitmap = BitmapFactory.decodeFile(file.file?.path, options)
            if(photoBitmap == null) {
                fireEvent(errorEvent, null)
                return
            }
            val width = layout.lastWidth
            val height = layout.lastHeight
            val photoWidth = photoBitmap.width
            val photoHeight = photoBitmap.height
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            canvas.drawBitmap(photoBitmap, (width - photoWidth).toFloat() / 2f, (height - photoHeight).toFloat() / 2f, model.paint)

            // The overlay is skipped when innerView was never inflated or its view has been
            // collected.
            cachedView?.get()?.drawOnCanvas(canvas)

            val folder = File(activity.filesDir, "image")

            if (!folder.exists() && !folder.mkdirs()) {
                Logger.e("Cannot create image directory")
                fireEvent(errorEvent, null)
                return
            }

            // The name has one-second resolution, so two saves within the same second write to the
            // same path.
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val imageFileName = "IMG_$timeStamp.jpg"
            val path = folder.path + File.separator + imageFileName
            val imageFile = File(path)

            // Compression and writing run on the IO dispatcher; only FileNotFoundException is
            // caught and turned into the error event.
            withContext(Dispatchers.IO) {
                FileOutputStream(imageFile).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                }
            }
            fireEvent(successEvent, "file://$path")
        } catch (ex: FileNotFoundException) {
            Logger.e(ex, "Error saving canvas")
            fireEvent(errorEvent, null)
        }

    }

    override suspend fun layerAction(parameter: JSON) {
        // Actions run in list order, and saveImage suspends until the file is written before the
        // next action starts; an action's kind comes from "type", else "action", and unknown kinds
        // are ignored.
        parameter.toListJSON().forEach { action ->
            when(action.getString("type") ?: action.getString("action")) {
                "toggleGoniometer" -> {
                    val params = action.getJSON("params")
                    toggle(params)
                }
                "saveImage" -> {
                    val params = action.getJSON("params")
                    saveImage(params)
                }
                "reset" -> {
                    reset()
                }
            }
        }
        super.layerAction(parameter)
    }

    override suspend fun onDestroy() {
        (activity.get() as MosActivity?)?.deregisterAccelerationListener(this)
        super.onDestroy()
    }

    override fun accelerationChanged(x: Float, y: Float, z: Float, rawX: Float, rawY: Float, rawZ: Float) {
        // Angle from the raw x and y readings in degrees, e.g. rawX = 1, rawY = 1 gives 45; it is
        // stored even while inactive so toggle can capture it as the offset.
        val rawAngle = Math.toDegrees(atan2(rawX.toDouble(), rawY.toDouble())).toFloat()
        model.rawAngle.set(rawAngle)
        if(!model.goniActive.get()) return // only update angle if goniometer is active
        val angle = model.rawAngle.get() - model.deltaAngle.get()
        // smooth the displayed angle towards the measured one
        model.angle.set(model.angle.get() + (angle-model.angle.get()) * 0.1f)
    }

    override suspend fun getField(field: String, caller: LayerView?): String? {
        return when(field) {
            "angle" -> String.format(Locale.getDefault(), "%.2f\u00b0", model.angle.get())
            else -> super.getField(field, caller)
        }
    }

}
