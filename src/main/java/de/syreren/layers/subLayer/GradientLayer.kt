/*
 * Holds a layer's gradient settings: a type, a list of colors, a direction, a center point and a
 * radius, added on top of the fields the base Layer handles. The JSON constructor reads these
 * settings after the base constructor has read its own. copy, merge, equals and hashCode each call
 * their base version and then handle the same seven gradient fields. A new field therefore has to
 * be added in all five places, or copies, merges and comparisons will disagree.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer

class GradientLayer : Layer {
    var gradientType: String? = null
    var colors: List<String>? = null
    var direction: String? = null
    var gradientCenter: JSON? = null
    var gradientCenterX: Float? = null
    var gradientCenterY: Float? = null
    var gradientRadius: String? = null

    constructor(json: JSON) : super(json) {
        gradientType = json.getString("gradientType")
        colors = json.getListString("colors")
        direction = json.getString("direction")
        gradientCenter = json.getJSON("gradientCenter")
        // The center's x and y are read as strings and converted with toFloat, which throws
        // NumberFormatException for a non-numeric value such as "left". A null gradientCenter
        // leaves both floats null.
        gradientCenterX = gradientCenter?.getString("x")?.toFloat()
        gradientCenterY = gradientCenter?.getString("y")?.toFloat()
        gradientRadius = json.getString("gradientRadius")
    }

    constructor() : super()

    override fun copy(): GradientLayer {
        val requestValue = GradientLayer()
        // The base class writes its own fields into the fresh instance first, and the gradient
        // fields are filled in after that.
        super.copy(requestValue)

        requestValue.gradientType = this.gradientType
        // Only references are assigned, so the copy shares the same colors list and gradientCenter
        // object with the original.
        requestValue.colors = this.colors
        requestValue.direction = this.direction
        requestValue.gradientCenter = this.gradientCenter
        requestValue.gradientCenterX = this.gradientCenterX
        requestValue.gradientCenterY = this.gradientCenterY
        requestValue.gradientRadius = this.gradientRadius

        return requestValue
    }

    override fun merge(other: Layer): GradientLayer {
        val merged = this.copy()
        super.merge(merged, other)

        // Gradient fields are taken only when other is a GradientLayer; any other subtype changes
        // just the base fields merged above. The three center fields are replaced independently,
        // so the merged X and Y can come from a different layer than gradientCenter.
        when (other) {
            is GradientLayer -> {
                other.gradientType?.let { merged.gradientType = it }
                other.colors?.let { merged.colors = it }
                other.direction?.let { merged.direction = it }
                other.gradientCenter?.let { merged.gradientCenter = it }
                other.gradientCenterX?.let { merged.gradientCenterX = it }
                other.gradientCenterY?.let { merged.gradientCenterY = it }
                other.gradientRadius?.let { merged.gradientRadius = it }
            }
        }

        return merged
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as GradientLayer

        if (gradientType != other.gradientType) return false
        if (colors != other.colors) return false
        if (direction != other.direction) return false
        if (gradientCenter != other.gradientCenter) return false
        if (gradientCenterX != other.gradientCenterX) return false
        if (gradientCenterY != other.gradientCenterY) return false
        if (gradientRadius != other.gradientRadius) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Each field is folded in as 31 * result + its hash, with null counting as 0. For example,
        // a base hash of 1 and a null gradientType give 31 * 1 + 0 = 31.
        result = 31 * result + (gradientType?.hashCode() ?: 0)
        result = 31 * result + (colors?.hashCode() ?: 0)
        result = 31 * result + (direction?.hashCode() ?: 0)
        result = 31 * result + (gradientCenter?.hashCode() ?: 0)
        result = 31 * result + (gradientCenterX?.hashCode() ?: 0)
        result = 31 * result + (gradientCenterY?.hashCode() ?: 0)
        result = 31 * result + (gradientRadius?.hashCode() ?: 0)
        return result
    }
}
