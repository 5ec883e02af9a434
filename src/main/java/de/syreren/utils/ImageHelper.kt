package de.syreren.utils

import de.syreren.types.ImageCruncher

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

fun ImageCruncher.getImageUrl(imageUrl: String?): String? {
    if (imageUrl == null) return null
    // Without a prefix the URL is returned unchanged, even unencoded.
    if (prefix == null) return imageUrl

    // strip the protocol part ("scheme://") if requested
    var x = 0
    var subImageUrl = imageUrl
    if (removeProtocol) {
        x = subImageUrl.indexOf("://")
        // Only strips when "://" follows at least one character and something remains after it.
        if (x > 0 && subImageUrl.length > x + 3) {
            subImageUrl = subImageUrl.substring(x + 3)
        }
    }

    // Encodes encodingLevel times, so each level escapes the previous result; zero or less leaves
    // the URL unencoded.
    for (i in encodingLevel downTo 1) {
        try {
            subImageUrl = URLEncoder.encode(subImageUrl, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            // keep the value from the previous level
        }
    }
    return prefix + subImageUrl
}
