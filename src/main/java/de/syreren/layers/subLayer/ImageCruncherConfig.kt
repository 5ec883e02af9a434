/*
 * Reads an optional prefix, encoding level and protocol flag from a JSON object and uses them to
 * rewrite image URLs. getImageUrl strips the scheme, URL-encodes the rest a set number of times
 * and prepends the prefix. Equality and hashing compare all three fields, with null counted as its
 * own value.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class ImageCruncherConfig(json: JSON) {
    var prefix: String?
    var encodingLevel: Int?
    var removeProtocol: Boolean?

    init {
        this.prefix = json.getString("prefix")
        this.encodingLevel = json.getInteger("encodingLevel")
        this.removeProtocol = json.getBoolean("removeProtocol")
    }

    fun getImageUrl(imageUrl: String?): String? {
        var imageUrl = imageUrl ?: return null
        // Without a prefix the URL comes back untouched, so removeProtocol and encodingLevel are
        // ignored.
        if (prefix == null)
            return imageUrl

        if (removeProtocol == true) {
            val i = imageUrl.indexOf("://")
            if (i > 0 && imageUrl.length > i + 3) {
                imageUrl = imageUrl.substring(i + 3)
            }
        }

        // Each pass encodes the previous output again, so with level 2 a "/" becomes "%2F" and
        // then "%252F"; null or non-positive levels skip encoding.
        var i = encodingLevel ?: 0
        while (i > 0) {
            i--
            try {
                imageUrl = URLEncoder.encode(imageUrl, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
            }

        }

        return prefix + imageUrl
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        val that = other as ImageCruncherConfig?

        if (if (prefix != null) prefix != that!!.prefix else that!!.prefix != null) return false
        if (if (encodingLevel != null) encodingLevel != that.encodingLevel else that.encodingLevel != null) return false
        return if (removeProtocol != null) removeProtocol == that.removeProtocol else that.removeProtocol == null

    }

    override fun hashCode(): Int {
        var result = if (prefix != null) prefix!!.hashCode() else 0
        result = 31 * result + (encodingLevel ?: 0)
        result = 31 * result + (if (removeProtocol != null) removeProtocol.hashCode() else 0)
        return result
    }
}
