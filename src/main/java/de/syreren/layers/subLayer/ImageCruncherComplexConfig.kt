/*
 * Builds image URLs for several kinds of image, where each kind has optional settings and a
 * default entry serves as the fallback. The init block reads seven optional ImageCruncher entries
 * from the JSON. getImageUrl is the public entry point: for the requested type code it gets the
 * prefix, the protocol-removal flag and the number of encoding passes through three private
 * lookups, each of which starts from the default entry. The companion constants are the type codes
 * these lookups switch on, and any other code yields the default settings.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.types.ImageCruncher
import de.syreren.types.getImageCruncher
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class ImageCruncherComplexConfig(json: JSON) {

    var defaultConfig: ImageCruncher? = null
    var image: ImageCruncher? = null
    var favoriteImage: ImageCruncher? = null
    var unreadImage: ImageCruncher? = null
    var centerImage: ImageCruncher? = null
    var cellActionImage: ImageCruncher? = null
    var leftImage: ImageCruncher? = null

    init {

        // Read from the key "default"; it supplies the values for a type that has no entry of its
        // own.
        defaultConfig = json.getImageCruncher("default")
        image = json.getImageCruncher("image")
        favoriteImage = json.getImageCruncher("favoriteImage")
        unreadImage = json.getImageCruncher("unreadImage")
        centerImage = json.getImageCruncher("centerImage")
        cellActionImage = json.getImageCruncher("cellActionImage")
        leftImage = json.getImageCruncher("leftImage")

    }

    private fun getPrefix(type: Int): String? {
        // Starts from the default prefix. A type-specific entry replaces it only with a non-null
        // prefix, so an entry without a prefix still inherits the default one.
        var prefix: String? = defaultConfig?.prefix

        // Local copies of the mutable properties let the null checks below smart-cast them,
        // because a var property cannot be smart-cast.
        val image = image
        val favoriteImage = favoriteImage
        val unreadImage = unreadImage
        val centerImage = centerImage
        val cellActionImage = cellActionImage
        val leftImage = leftImage

        when (type) {
            TYPE_IMAGE -> if (image != null) prefix = image.prefix ?: prefix
            TYPE_FAVORITE_IMAGE -> if (favoriteImage != null) prefix = favoriteImage.prefix ?: prefix
            TYPE_UNREAD_IMAGE -> if (unreadImage != null) prefix = unreadImage.prefix ?: prefix
            TYPE_CENTER_IMAGE -> if (centerImage != null) prefix = centerImage.prefix ?: prefix
            TYPE_CELL_ACTION_IMAGE -> if (cellActionImage != null) prefix = cellActionImage.prefix ?: prefix
            TYPE_LEFT_IMAGE -> if (leftImage != null) prefix = leftImage.prefix ?: prefix
        }

        return prefix

    }

    private fun getEncodingLevel(type: Int): Int? {
        // Unlike getPrefix, a type-specific entry that is present replaces the default even when
        // its encodingLevel is null. The result can therefore be null even though the default has
        // a level.
        var encodingLevel = defaultConfig?.encodingLevel

        val image = image
        val favoriteImage = favoriteImage
        val unreadImage = unreadImage
        val centerImage = centerImage
        val cellActionImage = cellActionImage
        val leftImage = leftImage

        when (type) {
            TYPE_IMAGE -> if (image != null) encodingLevel = image.encodingLevel
            TYPE_FAVORITE_IMAGE -> if (favoriteImage != null) encodingLevel = favoriteImage.encodingLevel
            TYPE_UNREAD_IMAGE -> if (unreadImage != null) encodingLevel = unreadImage.encodingLevel
            TYPE_CENTER_IMAGE -> if (centerImage != null) encodingLevel = centerImage.encodingLevel
            TYPE_CELL_ACTION_IMAGE -> if (cellActionImage != null) encodingLevel = cellActionImage.encodingLevel
            TYPE_LEFT_IMAGE -> if (leftImage != null) encodingLevel = leftImage.encodingLevel
        }

        return encodingLevel
    }

    private fun getRemoveProtocol(type: Int): Boolean? {
        // Uses the same selection as getEncodingLevel: an entry that is present wins even with a
        // null value, and getImageUrl treats null like false.
        var removeProtocol = defaultConfig?.removeProtocol

        val image = image
        val favoriteImage = favoriteImage
        val unreadImage = unreadImage
        val centerImage = centerImage
        val cellActionImage = cellActionImage
        val leftImage = leftImage

        when (type) {
            TYPE_IMAGE -> if (image != null) removeProtocol = image.removeProtocol
            TYPE_FAVORITE_IMAGE -> if (favoriteImage != null) removeProtocol = favoriteImage.removeProtocol
            TYPE_UNREAD_IMAGE -> if (unreadImage != null) removeProtocol = unreadImage.removeProtocol
            TYPE_CENTER_IMAGE -> if (centerImage != null) removeProtocol = centerImage.removeProtocol
            TYPE_CELL_ACTION_IMAGE -> if (cellActionImage != null) removeProtocol = cellActionImage.removeProtocol
            TYPE_LEFT_IMAGE -> if (leftImage != null) removeProtocol = leftImage.removeProtocol
        }

        return removeProtocol
    }

    fun getImageUrl(imageUrl: String?, type: Int): String? {

        if (imageUrl == null) return null
        // When there is no prefix, the URL comes back unchanged, with no protocol removal and no
        // encoding.
        val prefix: String = getPrefix(type) ?: return imageUrl
        var encodedURL = imageUrl

        if (getRemoveProtocol(type) == true) {

            val pos = encodedURL.indexOf("://")

            if (pos > 0 && encodedURL.length > pos + 3) {

                encodedURL = encodedURL.substring(pos + 3)

            } // contains "://"
        } //removeProtocol

        // A missing level means no encoding, and a level of zero or below skips the loop.
        val encodingLevel: Int = getEncodingLevel(type) ?: 0

        var i = 0

        // Each pass encodes the output of the previous pass, so escapes are escaped again:
        // "a.b/c.png" becomes "a.b%2Fc.png" at level 1 and "a.b%252Fc.png" at level 2.
        while (i < encodingLevel) {

            try {

                encodedURL = URLEncoder.encode(encodedURL, "UTF-8")

            } catch (e: UnsupportedEncodingException) {

                // keep the previously encoded value

            }

            i++

        }

        // The prefix is prepended exactly as configured, with no separator added.
        return prefix + encodedURL

    }

    /**
     * equals and hashCode cover all seven entries, so a new entry field must be added to both.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ImageCruncherComplexConfig
        if (defaultConfig != other.defaultConfig) return false
        if (image != other.image) return false
        if (favoriteImage != other.favoriteImage) return false
        if (unreadImage != other.unreadImage) return false
        if (centerImage != other.centerImage) return false
        if (cellActionImage != other.cellActionImage) return false
        if (leftImage != other.leftImage) return false
        return true
    }

    override fun hashCode(): Int {
        var result = defaultConfig?.hashCode() ?: 0
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (favoriteImage?.hashCode() ?: 0)
        result = 31 * result + (unreadImage?.hashCode() ?: 0)
        result = 31 * result + (centerImage?.hashCode() ?: 0)
        result = 31 * result + (cellActionImage?.hashCode() ?: 0)
        result = 31 * result + (leftImage?.hashCode() ?: 0)
        return result
    }


    companion object {

        /**
         * Type codes passed to getImageUrl to choose which entry overrides the default.
         */
        const val TYPE_IMAGE = 1
        const val TYPE_FAVORITE_IMAGE = 2
        const val TYPE_UNREAD_IMAGE = 3
        const val TYPE_CENTER_IMAGE = 4
        const val TYPE_CELL_ACTION_IMAGE = 5
        const val TYPE_LEFT_IMAGE = 6

    }

}
