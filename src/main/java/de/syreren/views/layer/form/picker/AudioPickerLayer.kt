/*
 * Lets the user pick audio files through the system chooser or record audio with the microphone,
 * adding each result as a playable file with its length. choose marks the picker as waiting, and
 * activityResult accepts only this picker's request code while that flag is set. record starts a
 * MediaRecorder into the cache dir and shows a dialog that cannot be cancelled, with a one-second
 * timer. The dialog button calls stopRecording, which clears the recording state, stops and
 * releases the recorder and adds the file.
 */
package de.syreren.views.layer.form.picker

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import com.orhanobut.logger.Logger
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.layers.subLayer.form.PickerLayer
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.context.LayerContext
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Picks an audio file or, when capture is allowed, records one. While recording, a dialog shows
 * the elapsed time; its button stops the recording. Audio files are playable, so the insert views
 * get play and stop actions for them.
 */
class AudioPickerLayer(context: LayerContext, layer: PickerLayer) : PickerLayerView(context, layer) {

    /**
     * Set just before the chooser opens; a result coming without it is ignored, even when it has
     * this picker's request code.
     */
    private var waitingForResult = false
    /**
     * Non-null only while a recording runs; stopRecording clears it first, so a second stop does
     * nothing.
     */
    private var recorder: MediaRecorder? = null
    private var recordingFile: File? = null
    private var recordingStart = 0L
    private var timerJob: Job? = null

    override val innerView: View
        get() = View(activity.get())

    /**
     * recordOrChoose is given both ways of getting audio, with the string used for the audio
     * title.
     */
    override suspend fun pick() {
        val activity = activity.get() as MosActivity? ?: return
        recordOrChoose(activity, R.string.audio, ::record, ::choose)
    }

    private suspend fun choose(activity: MosActivity) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "audio/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        waitingForResult = true
        withContext(Dispatchers.Main) {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE)
        }
    }

    /** Without the microphone permission it is asked for, and the user taps again once granted. */
    private suspend fun record(activity: MosActivity) {
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.askForPermission(activity, arrayOf(MosPermissions.RECORD_AUDIO), "")
            return
        }
        // The timestamp in the name keeps each recording in its own file in the cache dir.
        val file = File(activity.cacheDir, "audio-${System.currentTimeMillis()}.m4a")
        val mediaRecorder = try {
            @Suppress("DEPRECATION")
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(activity) else MediaRecorder()).apply {
                // MediaRecorder needs its calls in this order: source, format, encoder, output
                // file, then prepare and start.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            Logger.e(e, "Could not start audio recording")
            return
        }
        recorder = mediaRecorder
        recordingFile = file
        recordingStart = Date().time
        withContext(Dispatchers.Main) {
            // The dialog cannot be cancelled, so its button is the only way to end the recording.
            val dialog = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.mosAlertDialog))
                .setTitle(R.string.audio)
                .setMessage("0:00")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    activity.coroutineScope.launch { stopRecording() }
                }
                .create()
            dialog.show()
            // The elapsed time is refreshed once a second until the dialog closes or stopRecording
            // cancels the job.
            timerJob = activity.coroutineScope.launch(Dispatchers.Main) {
                while (dialog.isShowing) {
                    updateRecordingTime(recordingStart, dialog)
                    delay(1000)
                }
            }
        }
    }

    /** Ends the running recording and adds the recorded file with its length. */
    suspend fun stopRecording() {
        val mediaRecorder = recorder ?: return
        recorder = null
        timerJob?.cancel()
        timerJob = null
        val file = recordingFile ?: return
        recordingFile = null
        try {
            // If stop throws, the file is deleted and nothing is added; release runs in either
            // case.
            mediaRecorder.stop()
        } catch (e: Exception) {
            Logger.e(e, "Could not stop audio recording")
            file.delete()
            return
        } finally {
            mediaRecorder.release()
        }
        addFileInfo(FileInfo(Uri.fromFile(file), null).apply {
            playable = true
            // Example: started at 10,000 ms and stopped at 73,500 ms gives a length of 63,500 ms.
            duration = Date().time - recordingStart
        })
        fireOnPicked()
    }

    override suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        activityResult(requestCode, resultCode, data)

    override suspend fun activityResult(requestCode: Int, result: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE || !waitingForResult) return
        // The flag is cleared before the result code is checked, so a cancelled chooser also ends
        // the wait.
        waitingForResult = false
        if (result != Activity.RESULT_OK) return
        val activity = activity.get() as MosActivity? ?: return
        val uris = data?.let { FilePickerLayer.pickedUris(it) } ?: return
        uris.forEach { uri ->
            addFileInfo(FileInfo(uri, null).apply {
                playable = true
                // Each length is read off the main thread; a file whose length cannot be read gets
                // a null duration.
                duration = withContext(Dispatchers.IO) { readDuration(activity, uri) }
            })
        }
        if (uris.isNotEmpty()) fireOnPicked()
    }

    private fun readDuration(activity: MosActivity, uri: Uri): Long? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(activity, uri)
            // The duration metadata is a string in milliseconds; a value that is not a number
            // gives null.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    companion object {
        /**
         * Differs from FilePickerLayer's 7101, so the results of the two pickers are told apart.
         */
        private const val REQUEST_CODE = 7105
    }
}
