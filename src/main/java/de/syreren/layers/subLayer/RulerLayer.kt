/*
 * Holds a ruler layer's inch flag, colour, font, font size and rotation, read from JSON with null
 * meaning unset. The rotation is stored in innerRotation, which may be null, while the rotation
 * property reports it with 0 as the fallback. copy and merge follow the usual pattern of a
 * field-by-field duplicate in which each non-null field of another RulerLayer overrides. equals
 * works on innerRotation, so an unset rotation and an explicit 0 are not equal, even though
 * rotation returns 0 for both.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer
import de.syreren.layers.enums.Rotation

class RulerLayer : Layer {
    /**
     * Private, so only copy uses it, and copy fills every field right after.
     */
    private constructor() : super() {
        this.innerRotation = null
        this.inch = null
        this.color = null
        this.font = null
        this.fontSize = null
    }

    var inch: Boolean?
    var color: String?
    var font: String?
    var fontSize: Double?
    var innerRotation: Int?
    val rotation: Int
        get() {
            // Readers of rotation never see null, because an unset value becomes 0.
            return innerRotation ?: 0
        }


    constructor(json: JSON) : super(json) {
        val tmpRotation = Rotation.parseValue(json.getString("rotation"))
        this.innerRotation = tmpRotation
        // -1 marks an unset rotation
        if (tmpRotation != null) {
            // Turning -1 into null means merge treats it like a missing rotation and keeps the
            // other layer's value.
            if (tmpRotation == -1) this.innerRotation = null
        }
        this.inch = json.getBoolean("inch")
        this.color = json.getString("color")
        this.font = json.getString("font")
        this.fontSize = json.getDouble("fontSize")

    }

    override fun copy(): RulerLayer {
        val layer = RulerLayer()
        super.copy(layer)
        layer.innerRotation = innerRotation
        layer.inch = inch
        layer.color = color
        layer.font = font
        layer.fontSize = fontSize
        return layer
    }

    override fun merge(other: Layer): RulerLayer {
        val newLayer = copy()
        super.merge(newLayer, other)
        if (other is RulerLayer) {
            // The check is on innerRotation, not rotation, so an unset rotation in other never
            // overwrites a set one here.
            if (other.innerRotation != null) {
                newLayer.innerRotation = other.innerRotation
            }
            if (other.inch != null) {
                newLayer.inch = other.inch
            }
            if (other.color != null) {
                newLayer.color = other.color
            }
            if (other.font != null) {
                newLayer.font = other.font
            }
            if (other.fontSize != null) {
                newLayer.fontSize = other.fontSize
            }
        }
        return newLayer
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as RulerLayer

        if (innerRotation != other.innerRotation) return false
        if (inch != other.inch) return false
        if (color != other.color) return false
        if (font != other.font) return false
        if (fontSize != other.fontSize) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // The Int is added directly because an Int's hash is its own value; null and 0 both add 0
        // here.
        result = 31 * result + (innerRotation ?: 0)
        result = 31 * result + (inch?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (font?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        return result
    }
}
