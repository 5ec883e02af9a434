/*
 * Holds a picked file's source URI and an optional display URI, derives an id and a name from
 * them, opens content URIs for reading, and turns the display URI, name and playback duration into
 * a JSON object.
 */
package de.syreren.views.layer.form.picker

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import de.syreren.JSON
import java.io.File
import java.util.Locale

class FileInfo(
    var uri: Uri?,
    var displayUri: Uri?
) {
    val uid: String
        get() = uri?.hashCode()?.toString() ?: "NotSet"
    val name: String?
        get() = (displayUri ?: uri)?.pathSegments?.takeIf { it.isNotEmpty() }?.last()

    var playable = false
    var duration: Long? = null

    fun getFileDescriptor(context: Context): ParcelFileDescriptor? {
        // Only content URIs are opened through the resolver; any other scheme yields null.
        return if (uri?.scheme == "content") {
            context.contentResolver.openFileDescriptor(uri!!, "r")
        } else {
            null
        }
    }

    fun getFile(): File? {
        return uri?.path?.let {
            File(it)
        }
    }

    private fun getDurationString(): String? {
        return duration?.let {
            // Duration is in milliseconds; for example, 125000 becomes 125 seconds, which gives
            // "2:05".
            val sec = it / 1000
            val min = sec / 60
            val sec2 = sec % 60
            String.format(Locale.getDefault(), "%d:%02d", min, sec2)
        }
    }

    fun toJsonObject(): JSON {
        return JSON(
            mapOf(
                "uri" to mapOf("value" to (displayUri ?: uri)),
                "name" to mapOf("value" to name),
                "duration" to mapOf("value" to getDurationString())
            )
        )
    }
}
