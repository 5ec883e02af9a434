/*
 * Maps a url to a bundled asset file, its encoding and mime type.
 */
package de.syreren

data class AFBundleDescription(
    val url: String? = null,
    val filename: String? = null,
    val encoding: String? = null,
    val mime: String? = null
)
