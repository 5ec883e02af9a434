/*
 * Holds unit settings: label, point, scale factor, decimal places and min and max bounds. Every
 * field may be null.
 */
package de.syreren.evaluable

data class UnitDefinition(
    val unit: String?,
    val point: String?,
    val factor: Double?,
    val decimalPlaces: Int?,
    val min: Double?,
    val max: Double?
)
