/*
 * Describes a level layer: x and y axis switches plus background, axis and bubble colours and a
 * bubble image, on top of the Layer base fields, read from JSON. copy builds a new instance
 * through a private constructor. merge applies the base merge to that copy, then takes each
 * non-null field from another LevelLayer. equals and hashCode both extend Layer's versions with
 * the same six fields in the same order.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer

class LevelLayer : Layer {
    var xEnabled: Boolean? = null
    var yEnabled: Boolean? = null
    var backgroundColor: String? = null
    var axisColor: String? = null
    var bubbleColor: String? = null
    var bubbleImage: String? = null

    constructor(json: JSON) : super(json) {
        xEnabled = json.getBoolean("xEnabled")
        yEnabled = json.getBoolean("yEnabled")
        backgroundColor = json.getString("backgroundColor")
        axisColor = json.getString("axisColor")
        bubbleColor = json.getString("bubbleColor")
        bubbleImage = json.getString("bubbleImage")
    }

    /**
     * Only reachable through copy, since outside code must build a LevelLayer from JSON.
     */
    private constructor() : super()

    override fun copy(): LevelLayer {
        val layer = LevelLayer()
        super.copy(layer)
        layer.xEnabled = xEnabled
        layer.yEnabled = yEnabled
        layer.backgroundColor = backgroundColor
        layer.axisColor = axisColor
        layer.bubbleColor = bubbleColor
        layer.bubbleImage = bubbleImage
        return layer
    }

    override fun merge(other: Layer): LevelLayer {
        val layer = copy()
        super.merge(layer, other)
        if (other is LevelLayer) {
            // The boolean flags merge like the other fields: an explicit true or false in other
            // replaces the value, but other can never reset a flag back to null.
            other.xEnabled?.let { layer.xEnabled = it }
            other.yEnabled?.let { layer.yEnabled = it }
            other.backgroundColor?.let { layer.backgroundColor = it }
            other.axisColor?.let { layer.axisColor = it }
            other.bubbleColor?.let { layer.bubbleColor = it }
            other.bubbleImage?.let { layer.bubbleImage = it }
        }
        return layer
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            // Requiring the exact same class means a LevelLayer never equals another Layer
            // subclass even when the base fields match. This agrees with hashCode, which mixes in
            // the subclass fields.
            javaClass != other?.javaClass -> return false
            !super.equals(other) -> return false
            else -> {
                other as LevelLayer

                if (xEnabled != other.xEnabled) return false
                if (yEnabled != other.yEnabled) return false
                if (backgroundColor != other.backgroundColor) return false
                if (axisColor != other.axisColor) return false
                if (bubbleColor != other.bubbleColor) return false
                if (bubbleImage != other.bubbleImage) return false

                return true
            }
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Boolean.hashCode gives different values for true and false, while a null flag adds 0, so
        // all three states usually produce different hashes.
        result = 31 * result + (xEnabled?.hashCode() ?: 0)
        result = 31 * result + (yEnabled?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (axisColor?.hashCode() ?: 0)
        result = 31 * result + (bubbleColor?.hashCode() ?: 0)
        result = 31 * result + (bubbleImage?.hashCode() ?: 0)
        return result
    }
}
