package de.syreren.views.layer.form.picker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.orhanobut.logger.Logger
import de.syreren.MosActivity
import de.syreren.custom.MosCropImageActivity
import de.syreren.layers.subLayer.form.PickerLayer
import de.syreren.utils.context.LayerContext
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Picks one image from the photo picker or, when capture is allowed, from the camera too. The
 * image is scaled down to the layer's desired size or maximum dimension and saved with its
 * quality before it is added; without any of these the picked uri is kept as it is.
 */
class ImagePickerLayer(context: LayerContext, layer: PickerLayer) : PickerLayerView(context, layer) {

    /**
     * Set only while a chooser or camera result of this picker is pending.
     */
    private var waitingForResult = false

    // Held here because the activity keeps the listener only weakly.
    private val mediaListener: (Uri?) -> Unit = { uri ->
        val activity = activity.get() as MosActivity?
        if (uri != null && activity != null) {
            // Photo picker results come through this listener, not onActivityResult. A null uri,
            // from a cancelled picker, adds nothing.
            activity.coroutineScope.launch { addImage(activity, uri) }
        }
    }

    override val innerView: View
        get() = View(activity.get())

    override suspend fun pick() {
        val activity = activity.get() as MosActivity? ?: return
        withContext(Dispatchers.Main) {
            // Without capture the photo picker opens directly, with no chooser.
            if (!allowCapture) {
                pickFromAlbum(activity)
                return@withContext
            }
            // From API 33 the chooser is a bottom sheet that answers through the callbacks and no
            // intent is returned.
            val chooser = MosCropImageActivity.getPickImageChooserIntent(
                activity,
                { waitingForResult = false },
                {
                    // The camera choice from the sheet sets the wait flag just before starting, so
                    // its result is accepted.
                    activity.coroutineScope.launch {
                        val intent = MosCropImageActivity.getCameraIntent(activity)
                        waitingForResult = true
                        withContext(Dispatchers.Main) {
                            @Suppress("DEPRECATION")
                            activity.startActivityForResult(intent, REQUEST_CODE)
                        }
                    }
                },
                { pickFromAlbum(activity) }
            )
            // The wait flag is set here only when an intent is returned; with the sheet, the
            // callbacks above handle it.
            if (chooser != null) {
                waitingForResult = true
                @Suppress("DEPRECATION")
                activity.startActivityForResult(chooser, REQUEST_CODE)
            }
        }
    }

    private fun pickFromAlbum(activity: MosActivity) {
        // Replaces any earlier picker's listener, so the next photo picker result goes to this
        // picker.
        activity.pickMediaListener = WeakReference(mediaListener)
        activity.pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    override suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        activityResult(requestCode, resultCode, data)

    /**
     * A camera app that wrote to the capture file returns no data uri; the file's uri kept by
     * MosCropImageActivity stands in for it.
     */
    override suspend fun activityResult(requestCode: Int, result: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE || !waitingForResult) return
        // Cleared before the result is checked, so a cancelled camera or chooser also ends the
        // wait.
        waitingForResult = false
        if (result != Activity.RESULT_OK) return
        val activity = activity.get() as MosActivity? ?: return
        // Without a data uri, the capture file uri kept by MosCropImageActivity is used; with
        // neither, nothing is added.
        val uri = data?.data ?: MosCropImageActivity.uri ?: return
        addImage(activity, uri)
    }

    private suspend fun addImage(activity: MosActivity, uri: Uri) {
        val scaled = try {
            // Decoding and writing the file run off the main thread.
            withContext(Dispatchers.IO) { scaleImage(activity, uri) }
        } catch (e: Exception) {
            Logger.e(e, "Error scaling image")
            // If scaling fails, the original uri is added unchanged.
            null
        }
        // A null result, meaning nothing to change or an undecodable image, keeps the picked uri.
        addFileInfo(FileInfo(scaled?.let { Uri.fromFile(it) } ?: uri, null))
        fireOnPicked()
    }

    /**
     * Returns null when nothing is to be changed. The image is never scaled up: the factor is the
     * smallest of the desired width and height ratios and of the maximum dimension ratio, capped
     * at 1. Quality "low", "medium" and "high" mean 50, 75 and 90; a number is taken as it is.
     */
    private fun scaleImage(activity: MosActivity, uri: Uri): File? {
        // With no size limits and no quality, the image is not decoded at all.
        if (maxDimension <= 0 && desiredWidth <= 0 && desiredHeight <= 0 && quality.isEmpty()) return null
        // A stream that cannot be opened or decoded leaves the uri as it is.
        val bitmap = activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        var factor = 1.0
        if (desiredWidth > 0) factor = min(factor, desiredWidth / bitmap.width.toDouble())
        if (desiredHeight > 0) factor = min(factor, desiredHeight / bitmap.height.toDouble())
        // Example: 4000x3000 with desiredWidth 1000 and maxDimension 2000 gives factors 0.25 and
        // 0.5, so 0.25 and 1000x750.
        if (maxDimension > 0) factor = min(factor, maxDimension / max(bitmap.width, bitmap.height).toDouble())
        val scaled = if (factor < 1.0) {
            Bitmap.createScaledBitmap(
                bitmap,
                max(1, (bitmap.width * factor).toInt()),
                max(1, (bitmap.height * factor).toInt()),
                true
            )
        } else {
            // With factor 1 the bitmap keeps its size but is still re-encoded.
            bitmap
        }
        val jpegQuality = when (quality) {
            "low" -> 50
            "medium" -> 75
            "high" -> 90
            else -> quality.toIntOrNull() ?: 90
        }
        val file = File(activity.cacheDir, "image-${System.currentTimeMillis()}.jpg")
        // The output is always JPEG, whatever the source format.
        FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.JPEG, jpegQuality, it) }
        return file
    }

    companion object {
        private const val REQUEST_CODE = 7102
    }
}
