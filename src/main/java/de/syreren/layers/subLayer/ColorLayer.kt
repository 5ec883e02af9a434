/*
 * Describes a layer whose only own property is an optional Shape read from the JSON "shape" key,
 * with all other state in Layer. copy duplicates the base state and then the shape. merge overlays
 * the other layer's shape only when that layer is a ColorLayer with a non-null shape.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.enums.Shape
import de.syreren.layers.Layer

class ColorLayer : Layer {
    var shape : Shape? = null

    constructor() : super()
    constructor(json : JSON) : super(json) {
        shape = json.getShape("shape")
    }

    override fun copy() : ColorLayer {
        val layer = ColorLayer()
        super.copy(layer)
        layer.shape = shape
        return layer
    }

    override fun merge(other: Layer): ColorLayer {
        val result = copy()
        super.merge(result, other)
        if(other is ColorLayer) {
            other.shape?.let { result.shape = it }
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ColorLayer

        return shape == other.shape
    }

    override fun hashCode(): Int {
        return 31 * super.hashCode() + (shape?.hashCode() ?: 0)
    }
}
