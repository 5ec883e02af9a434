/*
 * Adds six optional settings (keyX, keyY, image, radius, color, count) to a form layer, filled
 * from JSON. copy() builds a blank instance and passes it to super.copy(copy) before copying the
 * six fields. merge() works on that copy, so this layer is left unchanged, and lets a TouchLayer's
 * non-null values win. equals and hashCode combine the superclass result with the same six fields.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.layers.Layer

class TouchLayer : FormLayer {
    /**
     * Private, so only code in this class, here copy(), can make an instance without JSON.
     */
    private constructor() : super()

    var keyX: String? = null
    var keyY: String? = null
    var image: String? = null
    var radius: Double? = null
    var color: String? = null
    var count: Int? = null

    constructor(jsonObject: JSON) : super(jsonObject) {
        keyX = jsonObject.getString("keyX")
        keyY = jsonObject.getString("keyY")
        image = jsonObject.getString("image")
        radius = jsonObject.getDouble("radius")
        color = jsonObject.getString("color")
        count = jsonObject.getInteger("count")
    }

    override fun copy(): TouchLayer {
        val copy = TouchLayer()
        super.copy(copy)
        copy.keyX = keyX
        copy.keyY = keyY
        copy.image = image
        copy.radius = radius
        copy.color = color
        copy.count = count
        return copy
    }

    override fun merge(other: Layer): TouchLayer {
        val copy = copy()
        // The two-argument merge runs first, so the touch fields below are applied after it; if
        // other is not a TouchLayer, only that step applies.
        merge(copy, other)

        if (other is TouchLayer) {
            // Null fields in other keep this layer's value: with radius 2.0 here and null in
            // other, the result keeps 2.0.
            other.keyX?.let { copy.keyX = it }
            other.keyY?.let { copy.keyY = it }
            other.image?.let { copy.image = it }
            other.radius?.let { copy.radius = it }
            other.color?.let { copy.color = it }
            other.count?.let { copy.count = it }
        }
        return copy
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison, so an instance of a subclass is never equal to a TouchLayer.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as TouchLayer

        if (keyX != other.keyX) return false
        if (keyY != other.keyY) return false
        if (image != other.image) return false
        if (radius != other.radius) return false
        if (color != other.color) return false
        if (count != other.count) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (keyX?.hashCode() ?: 0)
        result = 31 * result + (keyY?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (radius?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        // An Int's hash is its own value, so a null count hashes like 0, although equals still
        // tells them apart.
        result = 31 * result + (count ?: 0)
        return result
    }
}
