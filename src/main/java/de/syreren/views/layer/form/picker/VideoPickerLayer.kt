/*
 * Lets the user pick a video from the device or record one with the camera app, and adds it to the
 * picker layer. pick hands both paths to recordOrChoose; each path ends in start, which stores its
 * request code in waitingForResult before the activity is launched. activityResult accepts only
 * that code and clears it. It then either adds the recorded file through stopRecording or copies
 * the picked content into the cache through addPicked. Every success adds a FileInfo, fires
 * onPicked and runs the pick actions. recordingFile is shared between record and the result
 * handling, and is cleared once it has been used or discarded.
 */
package de.syreren.views.layer.form.picker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.orhanobut.logger.Logger
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.layers.subLayer.form.PickerLayer
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.context.LayerContext
import java.io.File
import java.io.InputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Picks a video from the device or, when capture is allowed, records one with the camera app.
 * A picked video is copied into the app's cache, so the upload does not depend on the lifetime of
 * the content uri; the original uri is kept to type the file.
 */
class VideoPickerLayer(context: LayerContext, layer: PickerLayer) : PickerLayerView(context, layer) {

    /**
     * Request code of the activity this layer started and still waits for, or null; results with
     * any other code are ignored.
     */
    private var waitingForResult: Int? = null
    /**
     * Cache file the camera app is told to write into; it lives from record until the capture
     * result, which either adds it or deletes it.
     */
    private var recordingFile: File? = null

    override val innerView: View
        get() = View(activity.get())

    override suspend fun pick() {
        val activity = activity.get() as MosActivity? ?: return
        // Both paths are passed as function references; which of them runs is decided inside
        // recordOrChoose.
        recordOrChoose(activity, R.string.video, ::record, ::choose)
    }

    private suspend fun choose(activity: MosActivity) {
        // CATEGORY_OPENABLE asks for content that can be opened as a stream, which addPicked needs
        // in order to copy it.
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "video/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        start(activity, Intent.createChooser(intent, null), REQUEST_PICK)
    }

    /** Without the camera permission it is asked for, and the user taps again once granted. */
    private suspend fun record(activity: MosActivity) {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.askForPermission(
                activity,
                arrayOf(MosPermissions.CAMERA),
                activity.getString(R.string.cameraPermissionQuestion)
            )
            return
        }
        val file = File(activity.cacheDir, "video-${System.currentTimeMillis()}.mp4")
        // Nothing is started when the file cannot be created.
        if (!createVideoFile(file)) return
        // The authority must match a FileProvider declared in the manifest, otherwise
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".fileprovider", file)
        // Stored before the camera starts, so the capture result can find the file.
        recordingFile = file
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // Lets the camera app write to the file behind the content uri it was given.
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        start(activity, intent, REQUEST_CAPTURE)
    }

    private suspend fun start(activity: MosActivity, intent: Intent, requestCode: Int) {
        // Set before launching, so the result that comes back is recognised by activityResult.
        waitingForResult = requestCode
        withContext(Dispatchers.Main) {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        activityResult(requestCode, resultCode, data)

    override suspend fun activityResult(requestCode: Int, result: Int, data: Intent?) {
        // This also drops every result while nothing is awaited, because null never equals a
        // request code.
        if (requestCode != waitingForResult) return
        // Cleared first, so a repeated result for the same request is ignored.
        waitingForResult = null
        val activity = activity.get() as MosActivity? ?: return
        when (requestCode) {
            REQUEST_CAPTURE -> if (result == Activity.RESULT_OK) {
                stopRecording()
            } else {
                // A cancelled or failed recording leaves no file behind in the cache.
                recordingFile?.delete()
                recordingFile = null
            }
            REQUEST_PICK -> if (result == Activity.RESULT_OK) {
                // A result that carries no data uri adds nothing.
                data?.data?.let { addPicked(activity, it) }
            }
        }
    }

    /** Copies the picked video into the cache and adds it with the picked uri as its origin. */
    private suspend fun addPicked(activity: MosActivity, uri: Uri) {
        // Named by the current time in milliseconds, so successive picks get separate files.
        val file = File(activity.cacheDir, "video-${System.currentTimeMillis()}.mp4")
        try {
            createVideoFile(file)
            val uriRef = Ref.ObjectRef<Uri>().also { it.element = uri }
            val inputStream = Ref.ObjectRef<InputStream>()
            inputStream.element = activity.openUriStream(uriRef) ?: return
            // The loading indicator is shown only once the stream has opened.
            activity.showLoading()
            copyStream(inputStream, ByteArray(8192), openVideoOutputStream(file))
            closeStream(inputStream)
        } catch (e: Exception) {
            Logger.e(e, "Error copying video")
            return
        } finally {
            // Runs on every way out: the early return when no stream opens, a failed copy, and
            // success.
            activity.hideLoading()
        }
        // Reached only after a successful copy.
        addFileInfo(FileInfo(uri, Uri.fromFile(file)))
        fireOnPicked()
        runPickActions(this, activity)
    }

    /** Ends the running recording: the recorded file is added as the picked video. */
    suspend fun stopRecording() {
        // Without a pending recording this does nothing, so a second call cannot add the file
        // twice.
        val file = recordingFile ?: return
        // Cleared before the file is added, so the same recording is never added again.
        recordingFile = null
        val activity = activity.get() as MosActivity? ?: return
        addFileInfo(FileInfo(Uri.fromFile(file), null))
        fireOnPicked()
        runPickActions(this, activity)
    }

    companion object {
        private const val REQUEST_PICK = 7103
        private const val REQUEST_CAPTURE = 7104
    }
}
