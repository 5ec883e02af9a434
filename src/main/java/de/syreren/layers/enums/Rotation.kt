/*
 * Maps orientation names, ignoring case, to codes 0 to 3, so "Portrait" gives 1; null or unknown
 * text gives -1.
 */
package de.syreren.layers.enums

/**
 * Screen orientation constants
 */
object Rotation {
    const val LANDSCAPE = 0
    const val PORTRAIT = 1
    const val REVERSE_LANDSCAPE = 2
    const val REVERSE_PORTRAIT = 3

    fun parseValue(value: String?): Int {
        return when (value?.lowercase()) {
            "landscape" -> LANDSCAPE
            "portrait" -> PORTRAIT
            "reverselandscape" -> REVERSE_LANDSCAPE
            "reverseportrait" -> REVERSE_PORTRAIT
            else -> -1  // Unknown value
        }
    }
}
