/*
 * Parses a size string once into a unit type and a number, then resolves it to pixels on demand. A
 * trailing % stores a fraction of the view size, dp or a bare number goes through the helper's
 * scaling, pt goes through its point conversion, and px is returned unchanged. An unparseable
 * number becomes 0.0, and a null string counts as 0 px.
 */
package de.syreren.utils

/**
 * Parses size strings with units (%, dp, px, pt) and resolves them to pixel values
 */
class UnitSize(size: String?, private val systemHelper: SystemHelper?) {

    private var type: Int
    private var size: Double

    init {
        when {
            size == null -> {
                type = ABSOLUTE
                this.size = 0.0
            }
            size.endsWith("%") -> {
                type = RELATIVE
                // "50%" stores 0.5, so getSize(200) returns 100.0; "abc%" stores 0.0.
                this.size = (size.substring(0, size.length - 1).toDoubleOrNull() ?: 0.0) / 100.0
            }
            size.endsWith("dp") -> {
                type = DEVICE_WIDTH_DEPENDENT
                this.size = size.substring(0, size.length - 2).toDoubleOrNull() ?: 0.0
            }
            size.endsWith("px") -> {
                type = ABSOLUTE
                this.size = size.substring(0, size.length - 2).toDoubleOrNull() ?: 0.0
            }
            size.endsWith("pt") -> {
                type = POINTS
                this.size = size.substring(0, size.length - 2).toDoubleOrNull() ?: 0.0
            }
            else -> {
                type = DEVICE_WIDTH_DEPENDENT
                this.size = size.toDoubleOrNull() ?: 0.0
            }
        }
    }

    fun isAbsolute() = type == ABSOLUTE

    /**
     * Returns raw size from this size object based on the size of the displaying view
     */
    fun getSize(viewSize: Double): Double {
        return when (type) {
            RELATIVE -> viewSize * size
            // Without a helper, dp and pt sizes resolve to 0.0 rather than to their raw value.
            DEVICE_WIDTH_DEPENDENT -> systemHelper?.toScaledPx(size) ?: 0.0
            POINTS -> systemHelper?.toPoints(size) ?: 0.0
            ABSOLUTE -> size
            else -> 0.0
        }
    }

    fun getSize(viewSize: Int) = getSize(viewSize.toDouble())

    companion object {
        private const val RELATIVE = 0
        private const val DEVICE_WIDTH_DEPENDENT = 1
        private const val ABSOLUTE = 2
        private const val POINTS = 3
    }

}
