/*
 * Shares content from the app through Android intents. Text and URLs go out as plain text. Images
 * are loaded, compressed to JPEG temp files and offered through a FileProvider URI. Remote files
 * are downloaded to a temp file and opened with ACTION_VIEW. init registers the action with the
 * event system, and simplePerform takes a parameter that is either a JSON array of type/value
 * objects or a single such object; any other parameter is shared verbatim as text. File writes run
 * on Executors.ioExecutors and are bridged back with suspendCoroutine, and every value except that
 * verbatim text first passes through translate.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.core.content.FileProvider
import com.orhanobut.logger.Logger
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.database.TranslationStore
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.Executors
import de.syreren.utils.ImageHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 * Instances hold no state, so one registered instance can serve every share event.
 */
class ShareAction : BaseAction() {

    companion object {

        /**
         * Must run before the event system can dispatch ActionType.share here; each call registers
         * a fresh instance.
         */
        fun init() {
            AFEventHandling.registerAction(ActionType.share, ShareAction())
        }

        fun getExtension(fileName: String): String? {
            var str = fileName
            if (str.indexOf("?") > 0) {
                str = str.substring(0, str.indexOf("?"))
            }

            return if (str.lastIndexOf(".") > str.lastIndexOf("/")) {
                str.substring(str.lastIndexOf("."))
            } else null

        }

        fun shareFile(context: ShareAction.ShareFileContext) {
            if (context.file.startsWith("file://")) {
                val filepath = context.file.substring(7)
                shareFile(context, File(filepath), null)
            } else {
                val extension = getExtension(context.file)
                try {
                    // The extension is kept so the viewer can recognise the file. When it is null,
                    // createTempFile falls back to its default ".tmp" suffix, and only the MIME
                    // type describes the content.
                    val file = File.createTempFile("file", extension, context.ctx.filesDir)
                    // Deletion is only scheduled for VM exit, so the file stays readable while the
                    // viewer uses it.
                    file.deleteOnExit()

                    val activity = context.ctx as BaseActivity
                    val mos = activity.application as Mos
                    val backendService = mos.backendService

                    val context2 = context.ctx as? BaseActivity
                    context2?.coroutineScope?.launch {
                        // The result arrives in gotData. Null data ends the share silently, with
                        // no message to the user.
                        backendService.networkManager?.getData(NetworkOptions(context.file), object : NetworkManager.DataCallback() {
                            override suspend fun gotData(data: ByteArray?, encoding: String?, mime: String?, expires: Date?, statusCode: Int, headers: Map<String, String>?, expiresIn: Long?) {
                                if (data == null) {
                                    return
                                }

                                try {
                                    // The coroutine suspends until the IO executor writes the
                                    // bytes. A failed write resumes with false instead of
                                    // throwing, so the file is then simply not opened.
                                    val succc = suspendCoroutine<Boolean> { outerContinuation ->
                                        Executors.ioExecutors.execute {
                                            try {
                                                val stream = FileOutputStream(file)
                                                stream.write(data)
                                                stream.close()
                                                outerContinuation.resume(true)
                                            } catch (t: Throwable) {
                                                outerContinuation.resume(false)
                                            }
                                        }
                                    }
                                    if (succc) {
                                        shareFile(context, file, mime)
                                    }
                                } catch (e: IOException) {
                                    // the file is not shared
                                }
                            }
                        })
                    }

                } catch (e: IOException) {
                    Logger.e(e, "Error")
                }

            }
        }

        /**
         * The authority packageName + ".fileprovider" must match the app's declared FileProvider,
         * and the file must lie in a path that provider exposes, or getUriForFile throws
         * IllegalArgumentException. Without a MIME type only the URI is set, and the receiving
         * side must work out the type itself.
         */
        private fun shareFile(context: ShareAction.ShareFileContext, file: File, mime: String?) {
            val uri = FileProvider.getUriForFile(
                    context.ctx,
                    context.ctx.applicationContext.packageName + ".fileprovider", file)

            val intent = Intent(Intent.ACTION_VIEW)
            if (mime != null) {
                intent.setDataAndType(uri, mime)
            } else {
                intent.data = uri
            }
            // Assignment replaces all flags. Read access reaches the receiving activity through
            // this intent flag, whereas the send paths below grant it explicitly.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            try {
                // With a request code the result comes back through startActivityForResult, so ctx
                // must then be a BaseActivity.
                if (context.externalRequestCode != null) {
                    (context.ctx as BaseActivity).startActivityForResult(intent, context.externalRequestCode)
                } else {
                    context.ctx.startActivity(intent)
                }
                // Runs only after the start call returned without ActivityNotFoundException.
                if (context.activityStarted != null) {
                    context.activityStarted.run()
                }
            } catch (e: ActivityNotFoundException) {
                // A caller-supplied handler replaces the default "action not possible" message.
                if (context.noActivityFound != null) {
                    context.noActivityFound.run()
                } else {
                    ShowMessageAction.showMessage(context.ctx, null, context.ctx.getString(R.string.actionNotPossible))
                }
            }
        }
    }

    /**
     * Does nothing unless ctx is a MosActivity with a systemHelper, which image loading needs.
     */
    override suspend fun simplePerform(context: EventContext) {
        val ctx = context.ctx

        if (ctx !is MosActivity) {
            return
        }

        val systemHelper = ctx.systemHelper
        if (systemHelper == null) {
            return
        }

        // toMap returning null means the parameter is not a JSON object, so it is tried as an
        // array next.
        val json = JSON(context.parameter)

        if (json.toMap() == null) {
            val arr = json.toListJSON()

            if (arr.isNotEmpty()) {
                // Runs in a launched coroutine, so simplePerform returns before the images are
                // loaded. Entries are processed in array order.
                ctx.coroutineScope.launch {
                    val texts = ArrayList<String>()
                    val uris = ArrayList<Uri>()

                    for (obj in arr) {
                        try {
                            // An entry missing type or value, or one that throws, is skipped.
                            // Types other than url, text and image (such as "file") are ignored
                            // inside arrays.
                            val type = obj.getString("type")
                            val value = obj.getString("value")

                            val trans = translate(value, ctx)
                            if (type != null && trans != null) {
                                when (type) {
                                    "url", "text" -> texts.add(trans)

                                    "image" -> {
                                        val file = File.createTempFile("img", ".jpg", ctx.filesDir)
                                        file.deleteOnExit()

                                        // The extra true argument is passed only on this path.
                                        // Non-bitmap drawables are skipped and leave an empty temp
                                        // file behind.
                                        val drawable = ImageHelper.loadImage(trans, ctx, systemHelper, null, null, true)
                                        if (drawable is BitmapDrawable) {
                                            val bitmap = drawable.bitmap
                                            val stream = FileOutputStream(file)
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                                            stream.close()

                                            val uri = FileProvider.getUriForFile(
                                                    ctx,
                                                    ctx.applicationContext.packageName + ".fileprovider", file)

                                            uris.add(uri)
                                        }
                                    }
                                }
                            }
                        } catch (t: Exception) {
                            // entries that fail are left out
                        }
                    }

                    if (texts.size + uris.size > 0) {
                        // Only the image count decides multiple mode. Example: texts ["a","b"] and
                        // one image use ACTION_SEND with EXTRA_TEXT "a b" and a single
                        // EXTRA_STREAM. With two images, the texts go as a string list instead.
                        val hasMultiple = uris.size > 1
                        var intent = if (hasMultiple) Intent(Intent.ACTION_SEND_MULTIPLE) else Intent(Intent.ACTION_SEND)
                        var mimeType: String? = null

                        if (texts.size > 0) {
                            if (hasMultiple) {
                                intent.putStringArrayListExtra(Intent.EXTRA_TEXT, ArrayList<String>(texts))
                            } else {
                                val builder = StringBuilder()
                                // Appends every text but the last with a trailing space, then the
                                // last one, so ["a","b","c"] becomes "a b c". texts holds at least
                                // one item here.
                                for (i in 0 until texts.size - 1) {
                                    builder.append(texts[i]).append(" ")
                                }
                                intent.putExtra(Intent.EXTRA_TEXT, builder.append(texts[texts.size - 1]).toString())
                            }
                            mimeType = "text/plain"
                        }

                        if (uris.isNotEmpty()) {
                            if (hasMultiple) {
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                            } else {
                                intent.putExtra(Intent.EXTRA_STREAM, uris[0])
                            }
                            // When images are present, the image type overrides text/plain.
                            mimeType = "image/*"
                        }

                        intent.type = mimeType

                        try {
                            var chooserIntent: Intent = Intent.createChooser(intent, ctx.getString(R.string.share));

                            // grant access in case of image sharing
                            if (uris.isNotEmpty()) {
                                // Each package the package manager resolves for the chooser intent
                                // gets read access to every image URI.
                                val resInfoList = ctx.packageManager.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)
                                for (resolveInfo in resInfoList) {
                                    val packageName = resolveInfo.activityInfo.packageName
                                    for (uri in uris) {
                                        ctx.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    }
                                }
                            }

                            ctx.startActivity(chooserIntent)
                        } catch (e: Exception) {
                            ShowMessageAction.showMessage(ctx, null, ctx.getString(R.string.actionNotPossible))
                        }

                    }
                }
            } else {
                // The parameter is neither an object nor a non-empty array, so the raw,
                // untranslated parameter string is shared as plain text.
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.parameter)
                shareIntent.type = "text/plain"
                try {
                    ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share)))
                } catch (e: ActivityNotFoundException) {
                    ShowMessageAction.showMessage(ctx, null, ctx.getString(R.string.actionNotPossible))
                }

            }

            // Returning keeps the single-object handling below from running on arrays or raw text.
            return
        }

        // A single object with type and value

        val type = json.getString("type")
        // Only the value is translated; type is matched as it stands.
        var value: String? = json.getString("value")
        value = translate(value, ctx)

        if (type != null && value != null) {
            when (type) {
                "image" -> {
                    try {
                        // The temp file is created on the IO executor. A failure resumes with null
                        // and ends the share quietly.
                        val file = suspendCoroutine<File?> { continuation ->
                            Executors.ioExecutors.execute {
                                try {
                                    val f = File.createTempFile("img", ".jpg", ctx.filesDir)
                                    continuation.resume(f)
                                } catch (t: Throwable) {
                                    continuation.resume(null)
                                }
                            }
                        }
                        if (file == null) {
                            return
                        }

                        file.deleteOnExit()

                        // Unlike the array path, loadImage is called without the trailing flag. A
                        // non-bitmap result stops the share.
                        val drawable = ImageHelper.loadImage(value, ctx, systemHelper, null, null)
                        if (drawable !is BitmapDrawable) return

                        val bitmap = drawable.bitmap

                        // JPEG at quality 90 is written on the IO executor. A failed write resumes
                        // with false, and the share stops.
                        val succc = suspendCoroutine<Boolean> { outerContinuation ->
                            Executors.ioExecutors.execute {
                                try {
                                    val stream = FileOutputStream(file)
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                                    stream.close()

                                    outerContinuation.resume(true)
                                } catch (t: Throwable) {
                                    outerContinuation.resume(false)
                                }
                            }
                        }

                        if (!succc) return

                        val uri = FileProvider.getUriForFile(
                                ctx,
                                ctx.applicationContext.packageName + ".fileprovider", file)

                        // A single image goes out as EXTRA_STREAM with the wildcard image type and
                        // no text.
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        intent.type = "image/*"

                        try {
                            val chooserIntent = Intent.createChooser(intent, ctx.getString(R.string.share))

                            // Grants read access on the one URI to each package resolved for the
                            // chooser.
                            val resInfoList = ctx.packageManager.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)
                            for (resolveInfo in resInfoList) {
                                val packageName = resolveInfo.activityInfo.packageName
                                ctx.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }

                            ctx.startActivity(chooserIntent)
                        } catch (e: ActivityNotFoundException) {
                            ShowMessageAction.showMessage(ctx, null, ctx.getString(R.string.actionNotPossible))
                        }
                    } catch (e: IOException) {
                        // the image is not shared
                    }

                }
                "file" -> shareFile(ShareFileContext(ctx, value))
                "url", "text" -> {
                    // The translated value is shared as plain text through the system chooser.
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.putExtra(Intent.EXTRA_TEXT, value)
                    shareIntent.type = "text/plain"
                    try {
                        ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share)))
                    } catch (e: ActivityNotFoundException) {
                        ShowMessageAction.showMessage(ctx, null, ctx.getString(R.string.actionNotPossible))
                    }

                }
            }
        }
    }

    /**
     * The value is replaced only when TranslationStore reports that it contains a translation and
     * the application is a Mos whose backend has a translationStore. Otherwise it is returned
     * unchanged, and null stays null.
     */
    private suspend fun translate(value: String?, ctx: Context): String? {
        // Apply translations
        var value = value
        if (value != null && TranslationStore.containsTranslation(value)) {
            val currentLanguage = SystemHelper.getLanguage(ctx)

            val appContext = ctx.applicationContext
            val mos = appContext as? Mos

            if (mos != null) {
                val translationStore = mos.backendService?.translationStore

                if (translationStore != null) {
                    value = translationStore.replaceInString(value, currentLanguage)
                }
            }
        }
        return value
    }

    /**
     * Bundles the inputs of shareFile. Only ctx and file are required. externalRequestCode
     * requires ctx to be a BaseActivity, and the two runnables report whether a viewer was
     * started.
     */
    class ShareFileContext(
            internal val ctx: Context,
            internal val file: String,
            internal val externalRequestCode: Int? = null,
            internal val noActivityFound: Runnable? = null,
            internal val activityStarted: Runnable? = null
    )
}
