/*
 * Copies a file attached to a form into the app's private images directory under a name from the
 * JSON parameter, and writes its MIME type alongside in a file with the extra suffix .mime. The
 * parameter also gives the form data key and, optionally, a form. Without a form, the files come
 * from the current MosActivity; with one, they come from the Mos application. Only the first file
 * stored under the key is copied. The copy runs on an IO executor while the coroutine suspends
 * until it is done.
 */
package de.syreren.events.actions

import android.content.Context
import android.os.ParcelFileDescriptor
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.net.FileWrapper
import de.syreren.utils.Executors
import de.syreren.utils.context.EventContext
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SaveImageLocallyAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.saveImageLocally, SaveImageLocallyAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val jsonObject = JSON(context.parameter)
        // A missing imageName or formDataKey ends the action silently.
        val imagePath = jsonObject.getString("imageName")
                ?: return
        val formKey = jsonObject.getString("formDataKey")
                ?: return

        val formName = jsonObject.getString("form")
        val baseDir = context.ctx.getDir("images", Context.MODE_PRIVATE)

        val wrapper: FileWrapper?
        if (formName == null) {
            // Without a form name the context must be a MosActivity, otherwise nothing is saved.
            val activity = context.ctx as? MosActivity ?: return
            wrapper = activity.getFormFiles(null)?.get(formKey)?.firstOrNull()?.second
        } else {
            val application = context.ctx.applicationContext as? Mos ?: return
            wrapper = application.getFormFiles(formName)?.get(formKey)?.firstOrNull()?.second
        }
        if (wrapper == null) {
            return
        }
        val file = wrapper.file
        val pfd = wrapper.fileDescriptor
        // With no type, the .mime file is written empty.
        val mimeType = wrapper.type ?: ""
        val targetFile = File(baseDir, imagePath)
        val mimeTypeFile = File(baseDir, "$imagePath.mime")
        val basePath = baseDir.canonicalPath + File.separator
        // Rejects names that resolve outside the images directory, such as ../x; the trailing
        // separator stops a sibling directory like imagesX from passing the prefix check.
        if (!targetFile.canonicalPath.startsWith(basePath) || !mimeTypeFile.canonicalPath.startsWith(basePath)) {
            return
        }

        // A file descriptor takes precedence, and the plain file is used only when there is none.
        if (pfd != null) {
            val fis = ParcelFileDescriptor.AutoCloseInputStream(pfd)
            // Errors are logged and resume runs after the catch, so the caller continues even
            // after a failed copy.
            suspendCoroutine<Unit> {
                Executors.ioExecutors.execute {
                    try {
                        fis.use {
                            FileOutputStream(targetFile).use {
                                val buf = ByteArray(1024)
                                do {
                                    val n = fis.read(buf)
                                    if (n > 0)
                                        it.write(buf, 0, n)
                                } while (n > 0)
                            }
                        }
                        mimeTypeFile.writeText(mimeType)
                    } catch (e: Throwable) {
                        Logger.e(e, "Error during save")
                    }
                    it.resume(Unit)
                }
            }
            return
        }
        if (file == null) {
            return
        }
        // Same copy loop as above, reading from the plain file instead of the descriptor.
        suspendCoroutine<Unit> {
            Executors.ioExecutors.execute {
                try {
                    file.inputStream().use { input ->
                        FileOutputStream(targetFile).use {
                            val buf = ByteArray(1024)
                            do {
                                val n = input.read(buf)
                                if (n > 0)
                                    it.write(buf, 0, n)
                            } while (n > 0)
                        }
                    }
                    mimeTypeFile.writeText(mimeType)
                } catch (e: Throwable) {
                    Logger.e(e, "Logger during save")
                }
                it.resume(Unit)
            }
        }
    }
}
