/*
 * Holds a UTM position as easting, northing, zone number and zone letter, with value equality: two
 * instances are equal only when all four fields match exactly, and hashCode combines the same four
 * fields with the factor 31.
 */
package de.syreren.utils

/**
 * Hold UTM position data
 */
class UTM(var easting: Double, var northing: Double, var zone: Int, var letter: Char) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UTM

        if (easting != other.easting) return false
        if (northing != other.northing) return false
        if (zone != other.zone) return false
        if (letter != other.letter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = easting.hashCode()
        result = 31 * result + northing.hashCode()
        result = 31 * result + zone
        result = 31 * result + letter.hashCode()
        return result
    }
}
