/*
 * Downloads one or more images named in an action's JSON parameters, or read from a database
 * query, and saves each as a new record in the device's MediaStore image collection. simplePerform
 * resolves the URL list. It then either starts downloadMedia at once or, on devices before Q that
 * lack write permission, parks the activity, URLs and headers in fields and asks for permission.
 * The listener later uses those fields and clears them. downloadMedia shows a progress popup and
 * fetches the URLs one after another through downloadUrl, which turns the media manager's callback
 * into a suspend call, while saveToGallery creates and fills each record.
 */
package de.syreren.events.actions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import java.io.File
import java.lang.ref.WeakReference
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One instance is registered by init and reused, so the three nullable fields hold a single
 * pending request across the permission round trip; the listener resets all three after every run,
 * whatever the outcome.
 */
class DownloadImageToGalleryAction : BaseAction() {

    /**
     * Held weakly so a pending permission request does not keep the activity alive; if it has been
     * collected, the listener shows nothing.
     */
    private var activity: WeakReference<MosActivity>? = null
    private var urls: List<String>? = null
    internal var additionalHeaders: List<NetworkOptions.AdditionalHeader>? = null

    /**
     * Starts the download only if the activity, application and drawer layout still exist, URLs
     * are present and every result is granted; an empty results array counts as all granted.
     */
    private val listener = { permissions: Array<String>, results: IntArray ->
        val activityObj = activity?.get()
        val drawerLayout = activityObj?.drawerLayout
        val app = activityObj?.applicationContext as? Mos
        val currentUrls = urls
        val currentHeaders = additionalHeaders

        var handled = false

        if (activityObj != null && app != null && drawerLayout != null && !currentUrls.isNullOrEmpty() && results.all { it == PackageManager.PERMISSION_GRANTED }) {
            // The listener is a plain lambda, not a suspend function, so the download is launched
            // in the activity's coroutine scope once storage is confirmed mounted.
            @Suppress("BlockingMethodInNonBlockingContext")
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                activityObj.coroutineScope.launch{
                    downloadMedia(activityObj, app, currentUrls, currentHeaders)
                }
            } else {
                app.showMessage(activityObj, null, activityObj.resources.getString(R.string.noExternalStorage), null, true, false, null, null, false)
            }
            // Set on both the download and the no-storage paths, so the permission message appears
            // only on denial or missing URLs.
            handled = true
        }

        if (!handled && activityObj != null && drawerLayout != null && app != null) {
            app.showMessage(activityObj, null, activityObj.resources.getString(R.string.noStoragePermission), null, true, false, null, null, false)
        }

        activity = null
        urls = null
        additionalHeaders = null
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        val json = JSON(context.parameter)
        // A "urls" list takes precedence over a single "url"; a database lookup below replaces
        // both.
        var resultUrls =
            json.getListString("urls") ?: json.getString("url")?.let { listOf(it) }

        val application = context.ctx.applicationContext as? Mos ?: return
        val mosActivity = context.ctx as? MosActivity ?: return

        val table = json.getString("table")
        val query = json.getString("query")
        val queryParams = json.getListString("queryParams")
        val field = json.getString("field")
        val additionalHeaders = json.getListJSON("additionalHeaders")?.let { NetworkOptions.AdditionalHeader.CREATOR.fromJson(it) }

        // All of table, query and field are needed for the lookup; each row's field value becomes
        // a URL and rows without it are dropped, while a null database leaves the list null so the
        // action ends below.
        if (!table.isNullOrEmpty() && !query.isNullOrEmpty() && !field.isNullOrEmpty()) {
            val backendService = (context.ctx as? Activity)?.application?.let { (it as? Mos)?.backendService }
                ?: return

            resultUrls = backendService.database?.query(table, query, queryParams?.toTypedArray() ?: emptyArray(), (context.ctx as Activity))?.mapNotNull { it.getString(field) }
        }

        if (resultUrls.isNullOrEmpty()) return

        // Before Q, writing to shared storage needs WRITE_EXTERNAL_STORAGE; from Q on, inserting
        // into MediaStore does not, so the check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && mosActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity = WeakReference(mosActivity)
            urls = resultUrls
            this.additionalHeaders = additionalHeaders

            // Registered before asking so the permission result reaches the listener.
            SystemHelper.registerPermissionRequestCallback(MosPermissions.WRITE_STORAGE, WeakReference(listener))
            PermissionHelper.askForPermission(mosActivity, arrayOf(MosPermissions.WRITE_STORAGE), "")
        } else {
            @Suppress("BlockingMethodInNonBlockingContext")
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // Runs in the caller's coroutine, so simplePerform suspends until every download
                // has finished.
                downloadMedia(mosActivity, application, resultUrls, additionalHeaders)
            } else {
                application.showMessage(mosActivity, null, mosActivity.resources.getString(R.string.noExternalStorage), null, true, false, null, null, false)
            }
        }
    }

    /**
     * Returns quietly on an empty list, or if the dialog layout cannot be inflated; otherwise
     * always ends by closing the popup after showing one message.
     */
    internal suspend fun downloadMedia(activity: MosActivity, application: Mos, urls: List<String>, additionalHeaders: List<NetworkOptions.AdditionalHeader>?) {
        if (urls.isEmpty()) return

        val puw = ExtendedPopUpWindow(800, 500, false)
        val popupView = withContext(Dispatchers.Main) {
            val popupView = activity.layoutInflater.inflate(R.layout.dialog_downloading, null)
                ?: return@withContext null

            val downloadingText = popupView.findViewById<TextView>(R.id.downloading_text)
            val bar = popupView.findViewById<ProgressBar>(R.id.downloading_progress)
            val barText = popupView.findViewById<TextView>(R.id.downloading_progress_text)
            val button = popupView.findViewById<Button>(R.id.downloading_button)

            downloadingText.text = activity.resources.getString(R.string.downloading)
            bar.progress = 0
            barText.text = "0%"
            button.text = activity.resources.getString(R.string.cancel)
            puw.setContentView(popupView)
            puw.showAtLocation(popupView, Gravity.CENTER, 0, 0)

            popupView
        } ?: return

        // Looked up again here because the Main block returns only the root view.
        val bar = popupView.findViewById<ProgressBar>(R.id.downloading_progress)
        val barText = popupView.findViewById<TextView>(R.id.downloading_progress_text)
        val button = popupView.findViewById<Button>(R.id.downloading_button)

        // Each URL gets an equal share of 100; with 4 URLs, progress 0.5 on the third (index 2)
        // gives (0.5 + 2) * 25 = 62.5, shown as 63%.
        val partial = 100.0 / urls.size
        var uri: Uri? = null
        var index = 0

        // The current index is read when the progress update runs on the main thread
        val updateProgress = { prog: Float ->
            activity.coroutineScope.launch(Dispatchers.Main) {
                val more = ((prog + index) * partial).roundToInt()
                bar.progress = more
                barText.text = String.format("%d%%", more)
            }
        }

        // Downloads run strictly in order; the first null result stops the loop and leaves uri
        // null, so the error message is shown even if earlier images were saved.
        for (url in urls) {
            uri = downloadUrl(url, additionalHeaders, application, activity, button!!) { prog ->
                updateProgress(prog)
            }
            if (uri == null) {
                break
            }
            index++
        }

        if (uri != null) {
            application.showMessage(
                activity, null, activity.resources.getString(R.string.finishDownloading),
                    null, true, false, activity.resources.getString(R.string.open), { v ->
                val finalUri = uri
                // Opens the last saved image, the only URI kept.
                val intent = Intent()
                intent.setDataAndType(finalUri, "image/*")
                intent.action = Intent.ACTION_VIEW
                ContextCompat.startActivity(activity, intent, null)
            }, false
            )
        } else {
            application.showMessage(activity, null, activity.resources.getString(R.string.errorDownloading), "error", true, false, null, null, false)
        }

        // Closes the progress popup after the result message, on both success and error.
        ExtendedPopUpWindow.close()
    }

    /**
     * Suspends until gotMedia delivers a result or no request could be created; the AtomicBoolean
     * ensures the continuation is resumed at most once, since a second resume would throw.
     */
    private suspend fun downloadUrl(url: String, additionalHeaders: List<NetworkOptions.AdditionalHeader>?, application: Mos, ctx: MosActivity, button: Button, progressCB: (Float) -> Unit): Uri? {
        return suspendCoroutine { continuation: Continuation<Uri?> ->
            val done = AtomicBoolean(false)
            val options = NetworkOptions(url)
            options.additionalHeaders = additionalHeaders

            val request = application.backendService.mediaManager?.getMedia(options, object :
        MediaManager.MediaCallback() {
                override suspend fun progress(progress: Float) {
                    progressCB(progress)
                }

                @Suppress("BlockingMethodInNonBlockingContext")
                override suspend fun gotMedia(media: ByteArray?, url: String?) {
                    // A missing body or URL yields null, which stops the loop in downloadMedia.
                    val uri = if (media == null || url == null) {
                        null
                    } else {
                        saveToGallery(url, ctx, media)
                    }
                    if (done.compareAndSet(false, true)) {
                        continuation.resume(uri)
                    }
                }
            }, true)
            // No media manager or no request means there is nothing to wait for, so the call
            // returns null at once.
            if (request == null && done.compareAndSet(false, true)) continuation.resume(null)

            // Rebound for each URL so the cancel button always targets the request currently
            // running.
            button.setOnClickListener {
                request?.cancel()
                ctx.coroutineScope.launch{
                    ExtendedPopUpWindow.close()
                }
            }
        }
    }

    private suspend fun copyAsset(url: String, ctx: MosActivity): Uri? {
        val file = File(ctx.getDir("assets", Context.MODE_PRIVATE), url.split("asset://")[1])
        val media = file.readBytes()

        return saveToGallery(url, ctx, media)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    internal suspend fun saveToGallery(url: String, ctx: MosActivity, media: ByteArray): Uri? {
        // The display name is the last path segment: a URL whose path is /x/photo.jpg gives
        // "photo.jpg"; a URI with no path throws here.
        val urlname = URI(url).path!!
        val nameOnly = urlname.substring(urlname.lastIndexOf('/') + 1)

        val currentTime = System.currentTimeMillis()
        val imageDetails = ContentValues()
        imageDetails.put(MediaStore.Images.Media.DISPLAY_NAME, nameOnly)
        // Every record is marked JPEG whatever the downloaded bytes contain.
        imageDetails.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // DATE_TAKEN is set only from Q on.
            imageDetails.put(MediaStore.Images.Media.DATE_TAKEN, currentTime)
        }
        imageDetails.put(MediaStore.Images.Media.DATE_ADDED, currentTime)

        // The record is inserted on the main dispatcher, while the bytes are written on IO below.
        val imageUri = withContext(Dispatchers.Main) {
            ctx.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageDetails)
        }

        if (imageUri == null) {
            Logger.e("Failed to create new MediaStore record.")
            return null
        }
        // Any exception while opening or writing is logged and turned into false, so the caller
        // gets null rather than an exception.
        val success = withContext(Dispatchers.IO) {
            try {
            val stream = ctx.contentResolver.openOutputStream(imageUri)
            if (stream == null) {
                Logger.e("Failed to create new MediaStore record.")
                return@withContext false
            }
            stream.write(media)
            stream.close()

            true
            } catch (e: Exception) {
                Logger.e(e, "Error saving image to gallery")

                false
            }
        }

        // The content URI is returned only when the bytes were written.
        if (success) {
            return imageUri
        }

        return null
    }

    companion object {
        fun init() {
            // Registers the single shared instance under its action type.
            AFEventHandling.registerAction(ActionType.downloadImageToGallery, DownloadImageToGalleryAction())
        }
    }
}
