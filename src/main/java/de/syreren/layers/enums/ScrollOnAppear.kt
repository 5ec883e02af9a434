/*
 * Maps scroll-on-appear names, ignoring case, to codes 0 to 3; null or unknown text yields null
 * rather than -1.
 */
package de.syreren.layers.enums

/**
 * Scroll-on-appear behavior
 */
object ScrollOnAppear {
    const val NONE = 0
    const val FIRST = 1
    const val ALL = 2
    const val LAST = 3

    fun parseValue(value: String?): Int? {
        return when (value?.lowercase()) {
            "none" -> NONE
            "first" -> FIRST
            "all" -> ALL
            "last" -> LAST
            else -> null
        }
    }
}
