/*
 * Receives a downloaded sound and writes it on an I/O executor to a file named by its key in the
 * app's sounds directory. It then saves the response's Last-Modified and ETag headers under that
 * key, so the next loadNotificationSounds request can be conditional. Empty or missing data leaves
 * both the file and the preferences unchanged.
 */
package de.syreren

import android.content.SharedPreferences
import androidx.core.content.edit
import com.orhanobut.logger.Logger
import de.syreren.net.NetworkManager
import de.syreren.utils.Executors
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.Locale

class SoundDataCallback internal constructor(
    private val app: Mos,
    private val key: String,
    private val prefs: SharedPreferences
) :
    NetworkManager.DataCallback() {
    override suspend fun gotData(
        data: ByteArray?,
        encoding: String?,
        mime: String?,
        expires: Date?,
        statusCode: Int,
        headers: Map<String, String>?,
        expiresIn: Long?
    ) {
        val soundsDir = File("${app.filesDir}/sounds")
        // Goes on only when data is non-empty and the sounds directory exists, whether just
        // created or already there.
        if (data?.isNotEmpty() == true && soundsDir.let { it.mkdir() || it.isDirectory }) {
            val file = File("${app.filesDir}/sounds/$key")
            Executors.ioExecutors.execute {
                try {
                    // Rejects keys such as "../x" whose canonical path leaves the sounds
                    // directory, and creates the file if it is missing.
                    if (file.canonicalPath.startsWith(soundsDir.canonicalPath + File.separator) &&
                        (file.isFile || file.createNewFile())
                    ) {
                        val fos = FileOutputStream(file)
                        fos.write(data)
                        fos.close()
                        // remember the cache headers for the next conditional download
                        prefs.edit {
                            // Header names are matched without regard to case.
                            val modifiedKey =
                                headers?.keys?.find { it.lowercase(Locale.ENGLISH) == "last-modified" }
                            val eTagKey =
                                headers?.keys?.find { it.lowercase(Locale.ENGLISH) == "etag" }

                            // A missing header stores null, which removes the saved value.
                            putString(
                                "modified_$key",
                                if (headers != null && modifiedKey != null) headers[modifiedKey] else null
                            )
                            putString(
                                "eTag_$key",
                                if (headers != null && eTagKey != null) headers[eTagKey] else null
                            )
                        }
                    }
                } catch (t: Throwable) {
                    // Any failure is only logged.
                    Logger.e(t, "Error during save sound")
                }
            }
        }
    }
}
