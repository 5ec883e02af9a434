/*
 * Maps subtitle format names, ignoring case, to codes; "SRT" gives 1, anything else null.
 */
package de.syreren.layers.enums

object SubTitleType {
    const val VTT = 0
    const val SRT = 1

    fun parseValue(value: String?) : Int? {
        return when (value?.lowercase()) {
            "vtt" -> VTT
            "srt" -> SRT
            else -> null
        }
    }
}
