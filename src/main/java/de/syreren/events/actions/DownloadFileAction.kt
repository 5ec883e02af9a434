/*
 * Collects download URLs from event parameters or from a database query, gets storage permission
 * where needed, then downloads each URL in turn behind a progress popup and saves it to the public
 * Downloads location. simplePerform gathers the inputs. If permission must first be requested, it
 * parks them in the instance fields and returns; the listener later reads and clears those fields
 * and calls downloadFile. downloadFile turns each callback-based media request into a suspending
 * call, fills one shared progress bar across all URLs, and stops at the first failure. init
 * registers one instance under ActionType.downloadFile.
 */
package de.syreren.events.actions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.Gravity
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.custom.ExtendedPopUpWindow
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.net.MediaManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import java.io.File
import java.lang.ref.WeakReference
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadFileAction : BaseAction() {

    /**
     * called with the result of the storage permission request
     */
    private val listener: (Array<String>, IntArray) -> Unit = { _, result ->
        val activity = activity?.get()
        val appCtx = activity?.applicationContext as? Mos
        val urls = urls
        val additionalHeaders = additionalHeaders
        val fileExtension = fileExtension
        if (activity != null && appCtx != null && !urls.isNullOrEmpty() && result.all { it == PackageManager.PERMISSION_GRANTED }) {
            // The media state is checked again here because the download is only started after the
            // permission dialog has returned a result.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // The listener is a plain function and downloadFile suspends, so the download is
                // launched in the activity's coroutine scope.
                activity.coroutineScope.launch {
                    downloadFile(activity, appCtx, urls, additionalHeaders, fileExtension)
                }
            } else {
                appCtx.showMessage(activity, null, activity.resources.getString(R.string.noExternalStorage), null, true, false, null, null, false)
            }
        } else {
            // Reached on a denied permission, missing URLs or a collected activity; a message is
            // shown only while both activity and app context still exist.
            if (appCtx != null && activity != null) {
                appCtx.showMessage(activity, null, activity.resources.getString(R.string.noStoragePermissionFiles), null, true, false, null, null, false)
            }
        }
        this.activity = null
        this.urls = null
        this.additionalHeaders = null
        this.fileExtension = null
    }
    /**
     * Held weakly so a parked request does not keep the activity alive while the permission dialog
     * is open; the listener resets this and the other parked fields after every result.
     */
    private var activity: WeakReference<MosActivity>? = null
    /**
     * Headers sent with every URL of one download run; simplePerform also stores them here when it
     * has to wait for permission.
     */
    var additionalHeaders: List<NetworkOptions.AdditionalHeader>? = null
    /**
     * Added as a suffix when the name does not already end with it, e.g. "report" with "pdf"
     * becomes "report.pdf", while "report.pdf" is left as is.
     */
    var fileExtension: String? = null

    /**
     * URLs waiting for the permission result; null when nothing is parked.
     */
    private var urls: List<String>? = null

    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {

        val eventParams = JSON(context.parameter)
        // A "urls" list takes precedence; a single "url" is wrapped into a one-item list.
        var downloadUrls: List<String>? = eventParams.getListString("urls") ?: eventParams.getString("url")?.let { listOf(it) }

        // Without a Mos application or a MosActivity the action ends silently.
        val appCtx = context.ctx.applicationContext as? Mos ?: return
        val activity = context.ctx as? MosActivity ?: return
        val table = eventParams.getString("table")
        val query = eventParams.getString("query")
        val queryParams = eventParams.getListString("queryParams")
        val field = eventParams.getString("field")
        val additionalHeaders = eventParams.getListJSON("additionalHeaders")?.let { NetworkOptions.AdditionalHeader.fromJson(it) }
        val fileExtension = eventParams.getString("fileExtension")
        // When table, query and field are all non-empty, the URLs come from the database instead,
        // replacing any given directly; rows without the field are dropped by mapNotNull.
        if (!table.isNullOrEmpty() && !query.isNullOrEmpty() && !field.isNullOrEmpty()) {
            val currentCtx = context.ctx as? Activity
            val app = currentCtx?.application as? Mos
            // Without a backend service the action returns before any download or message.
            val backendService = app?.backendService ?: return
            val database = backendService.database
            downloadUrls = database?.query(table, query, queryParams?.toTypedArray() ?: emptyArray(), context.ctx as Activity)?.mapNotNull {
                it.getString(field)
            }
        }


        // Nothing to download: no popup and no message is shown.
        if (downloadUrls.isNullOrEmpty()) return

        // The write permission is only checked below API 29; from 29 on the file is written
        // through MediaStore.Downloads instead.
        if (android.os.Build.VERSION.SDK_INT < 29 && activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //we do not have permission so we need to ask for it
            //and continue with the listener once we got a result
            this.activity = WeakReference(activity)
            this.urls = downloadUrls
            this.additionalHeaders = additionalHeaders
            this.fileExtension = fileExtension

            // The registration holds the listener weakly; it stays reachable through this action's
            // own field.
            SystemHelper.registerPermissionRequestCallback(MosPermissions.WRITE_STORAGE, WeakReference(listener))
            // The cast requires the activity to implement PermissionLauncher, otherwise a
            // ClassCastException is thrown.
            PermissionHelper.askForPermission(activity as PermissionLauncher, arrayOf(MosPermissions.WRITE_STORAGE), "")
            // Returning here hands the rest of the work to the listener.
            return
        }

        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            downloadFile(activity, appCtx, downloadUrls, additionalHeaders, fileExtension)
        } else {
            appCtx.showMessage(activity, null, activity.resources.getString(R.string.noExternalStorage), null, true, false, null, null, false)
        }
    }

    /**
     * Downloads the URLs one after another, saves each file, and shows a success or error message
     * at the end; callers must ensure storage is mounted and permission is granted.
     */
    suspend fun downloadFile(activity: MosActivity, mos: Mos, urls: List<String>, additionalHeaders: List<NetworkOptions.AdditionalHeader>?, fileExtension: String?) {
        if (urls.isEmpty()) return

        val popupWindow = ExtendedPopUpWindow(800, 500, false)
        // Views are inflated and shown on the main thread; if inflation yields null, the method
        // returns without downloading.
        val dialogLayout = withContext(Dispatchers.Main) {
            val layout = activity.layoutInflater.inflate(R.layout.dialog_downloading, null) ?: return@withContext null
            val text = layout.findViewById<TextView>(R.id.downloading_text)
            val progress = layout.findViewById<ProgressBar>(R.id.downloading_progress)
            val progressText = layout.findViewById<TextView>(R.id.downloading_progress_text)
            val button = layout.findViewById<Button>(R.id.downloading_button)
            //set the views with the defaults
            text.text = activity.resources.getString(R.string.downloading)
            progress.progress = 0
            progressText.text = "0%"
            button.text = activity.resources.getString(R.string.cancel)
            popupWindow.contentView = layout
            popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0)
            layout
        }

        dialogLayout ?: return
        val progress: ProgressBar = dialogLayout.findViewById(R.id.downloading_progress)
        val progressText = dialogLayout.findViewById<TextView>(R.id.downloading_progress_text)
        val cancelButton = dialogLayout.findViewById<Button>(R.id.downloading_button)

        // Each URL gets an equal share of the bar, e.g. 4 URLs give 25 points each.
        val perUrlProgress = 100.0 / urls.size


        var gotData = true
        var index = 0
        for (url in urls) {
            // Bridges the callback API into a suspension; the continued flag lets only the first
            // of several possible resume paths take effect, since a second resume would throw.
            val success = suspendCoroutine<Boolean> { continuation ->

                val continued = AtomicBoolean(false)
                val options = NetworkOptions(url)
                options.additionalHeaders = additionalHeaders
                val request = mos.backendService.mediaManager?.getMedia(options, object : MediaManager.MediaCallback() {
                    override suspend fun progress(value: Float) {
                        activity.coroutineScope.launch(Dispatchers.Main) {
                            // index counts completed files, so with 4 URLs, index 2 and value 0.5
                            // the bar shows (0.5 + 2) * 25 = 62.5, rounded to 63.
                            val progressInt = ((value + index) * perUrlProgress).roundToInt()
                            progress.progress = progressInt
                            progressText.text = String.format("%d%%", progressInt)
                        }
                    }

                    override suspend fun gotMedia(media: ByteArray?, url: String?) {
                        // A missing body or URL fails this file and ends the loop.
                        if (media == null || url == null) {
                            if (continued.compareAndSet(false, true)) {
                                continuation.resume(false)
                            }
                            return
                        }
                        val uri = try {
                            URI(url)
                        } catch (e: java.net.URISyntaxException) {
                            Logger.e(e, "Invalid download url")
                            if (continued.compareAndSet(false, true)) {
                                continuation.resume(false)
                            }
                            return
                        }
                        val path = uri.path
                        // The file name is the last path segment, e.g. "/files/a/report.pdf" gives
                        // "report.pdf"; a path ending in '/' yields an empty name.
                        var file = path.substring(path.lastIndexOf('/') + 1)
                        if (fileExtension != null && !file.endsWith(fileExtension)) {
                            file += ".$fileExtension"
                        }
                        // Below API 29 a FileProvider URI for the public Downloads directory is
                        // built, using the authority "<package>.fileprovider"; from 29 a new
                        // MediaStore.Downloads row is inserted.
                        val imageCollection = if (android.os.Build.VERSION.SDK_INT < 29) {
                            val authority = "${activity.packageName}.fileprovider"

                            val f = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file)
                            FileProvider.getUriForFile(activity, authority, f)
                        } else {
                            // The MIME type is stored only when the resolver reports one.
                            val contentType = activity.contentResolver.getType(Uri.parse(url))
                            val newImageDetails = ContentValues().apply {
                                put(android.provider.MediaStore.Downloads.DISPLAY_NAME, file)
                                if (contentType != null) {
                                    put(android.provider.MediaStore.Downloads.MIME_TYPE, contentType)
                                }
                                put(android.provider.MediaStore.Downloads.SIZE, media.size)
                            }

                            withContext(Dispatchers.Main) {
                                activity.contentResolver.insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, newImageDetails)
                            }
                        }

                        // A null target URI fails this file.
                        if (imageCollection == null) {
                            Logger.e("Failed to create new MediaStore record.")
                            if (continued.compareAndSet(false, true)) {
                                continuation.resume(false)
                            }
                            return
                        }

                        // The bytes are written on the IO dispatcher; a null stream or any
                        // exception yields false.
                        val success = withContext(Dispatchers.IO) {
                            try {
                                val outStream = activity.contentResolver.openOutputStream(imageCollection)

                                if (outStream == null) {
                                    Logger.e("Failed to create new MediaStore record.")
                                    false
                                } else {
                                    outStream.write(media)
                                    outStream.close()
                                    true
                                }
                            } catch (e: Exception) {
                                Logger.e(e, "Error saving image to gallery")
                                false
                            }
                        }
                        if (continued.compareAndSet(false, true)) {
                            continuation.resume(success)
                        }
                    }
                }, true)
                // A null request means no callback will arrive, so the file is failed right away.
                if (request == null && continued.compareAndSet(false, true)) continuation.resume(false)
                // The listener is set again for every URL, so the button always cancels the
                // request currently running and closes the popup.
                cancelButton.setOnClickListener {
                    //cancel download if something is downloading
                    request?.cancel()
                    activity.coroutineScope.launch {
                        ExtendedPopUpWindow.close()
                    }
                }
            }
            // On success index advances so progress starts from the next slice; on failure the
            // remaining URLs are skipped.
            if (success) {
                index++
            } else {
                gotData = false
                break
            }
        }
        // The success message offers an open button that launches the system downloads view.
        if (gotData) {
            mos.showMessage(activity, null, activity.resources.getString(R.string.finishDownloading), null, true, false, activity.resources.getString(R.string.open), callback = {
                val intent = Intent()
                intent.action = android.app.DownloadManager.ACTION_VIEW_DOWNLOADS
                ContextCompat.startActivity(activity, intent, null)
            }, false)
        } else {
            val msg = activity.resources.getString(R.string.errorDownloading)
            mos.showMessage(activity, null, msg, "error", true, false, null, null, false)
        }
        // The popup is closed after the final message in both outcomes.
        ExtendedPopUpWindow.close()
    }

    /**
     * init creates and registers the instance used for ActionType.downloadFile events.
     */
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.downloadFile, DownloadFileAction())
        }
    }
}
