/*
 * Parses source names, ignoring case, to 0 or 1, else -1; FROM_URL is private, so callers get 0
 * only through parsing.
 */
package de.syreren.layers.enums

object WebLayerType {
    private const val FROM_URL = 0
    const val FROM_SOURCE = 1

    fun parseValue(value: String?) : Int {
        return when (value?.lowercase()) {
            "fromurl" -> FROM_URL
            "fromsource" -> FROM_SOURCE
            else -> -1
        }
    }
}
