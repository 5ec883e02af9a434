/*
 * Parses navigation mode names, ignoring case, to codes 0 to 2; null or unrecognised text yields
 * -1.
 */
package de.syreren.layers.enums

object WebNavigationType {
    const val NONE = 0
    const val DEFAULT = 1
    const val EXTERNAL = 2

    fun parseValue(value: String?) : Int {
        return when (value?.lowercase()) {
            "none" -> NONE
            "default" -> DEFAULT
            "external" -> EXTERNAL
            else -> -1
        }
    }
}
