/*
 * Holds the drawing settings of a goniometer layer: a rotation, line and dot colors and sizes, and
 * font settings. These are parsed from JSON and combined with other layers. The JSON constructor
 * fills the fields after the base Layer reads its own part. copy starts from the private
 * no-argument constructor and transfers each field, and merge overlays another GoniometerLayer's
 * non-null values onto a copy of this one. equals and hashCode both cover the base state and the
 * ten own fields.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer
import de.syreren.layers.enums.Rotation

class GoniometerLayer: Layer {


    /**
     * Rotation value parsed via [Rotation]; null when unset or parsed as -1
     */
    var rotation: Int? = null

    var staticLineColor: String? = null
    var referenceLineColor: String? = null
    var lineSize: Int? = null
    var centerDotColor: String? = null
    var dotSize: Int? = null
    var font: String? = null
    var fontSize: String? = null
    var textAlign: String? = null
    var fontColor: String? = null


    constructor(json: JSON) : super(json) {
        this.rotation = Rotation.parseValue(json.getString("rotation"))
        // Turning -1 into null lets merge treat it as unset, so a layer parsed with -1 does not
        // override another layer's rotation.
        if(this.rotation != null && this.rotation == -1) this.rotation = null
        this.staticLineColor = json.getString("staticLineColor")
        this.referenceLineColor = json.getString("referenceLineColor")
        this.lineSize = json.getInteger("lineSize")
        this.centerDotColor = json.getString("centerDotColor")
        this.dotSize = json.getInteger("dotSize")
        this.font = json.getString("font")
        this.fontSize = json.getString("fontSize")
        this.textAlign = json.getString("textAlign")
        this.fontColor = json.getString("fontColor")
    }

    /**
     * Only copy calls this, to get an instance without going through JSON parsing.
     */
    private constructor() : super()

    override fun copy(): GoniometerLayer {
        val copy = GoniometerLayer()
        super.copy(copy)
        copy.rotation = this.rotation
        copy.staticLineColor = this.staticLineColor
        copy.referenceLineColor = this.referenceLineColor
        copy.lineSize = this.lineSize
        copy.centerDotColor = this.centerDotColor
        copy.dotSize = this.dotSize
        copy.font = this.font
        copy.fontSize = this.fontSize
        copy.textAlign = this.textAlign
        copy.fontColor = this.fontColor
        return copy
    }

    /**
     * A null field in other leaves the copy's value unchanged. For example, with this.dotSize = 4,
     * other.dotSize = null keeps 4, while other.dotSize = 6 gives 6. An other that is not a
     * GoniometerLayer only goes through the base merge.
     */
    override fun merge(other: Layer): GoniometerLayer {
        val merged = this.copy()
        super.merge(merged, other)
        if (other is GoniometerLayer) {
            other.rotation?.let { merged.rotation = it }
            other.staticLineColor?.let { merged.staticLineColor = it }
            other.referenceLineColor?.let { merged.referenceLineColor = it }
            other.lineSize?.let { merged.lineSize = it }
            other.centerDotColor?.let { merged.centerDotColor = it }
            other.dotSize?.let { merged.dotSize = it }
            other.font?.let { merged.font = it }
            other.fontSize?.let { merged.fontSize = it }
            other.textAlign?.let { merged.textAlign = it }
            other.fontColor?.let { merged.fontColor = it }
        }
        return merged
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // When other is null, the let yields null, which never equals this class, so the check
        // returns false. Exact class matching also keeps subclass instances unequal.
        if (this::class.java != other?.let { it::class.java }) return false
        if (!super.equals(other)) return false

        // The class check above guarantees this cast succeeds, and Kotlin smart-casts other to
        // GoniometerLayer for the comparisons that follow.
        other as GoniometerLayer

        if (rotation != other.rotation) return false
        if (staticLineColor != other.staticLineColor) return false
        if (referenceLineColor != other.referenceLineColor) return false
        if (lineSize != other.lineSize) return false
        if (centerDotColor != other.centerDotColor) return false
        if (dotSize != other.dotSize) return false
        if (font != other.font) return false
        if (fontSize != other.fontSize) return false
        if (textAlign != other.textAlign) return false
        if (fontColor != other.fontColor) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Int fields add their own value, which equals their hashCode, and null counts as 0. So a
        // rotation of null and a rotation of 0 contribute the same amount.
        result = 31 * result + (rotation ?: 0)
        result = 31 * result + (staticLineColor?.hashCode() ?: 0)
        result = 31 * result + (referenceLineColor?.hashCode() ?: 0)
        result = 31 * result + (lineSize ?: 0)
        result = 31 * result + (centerDotColor?.hashCode() ?: 0)
        result = 31 * result + (dotSize ?: 0)
        result = 31 * result + (font?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        result = 31 * result + (textAlign?.hashCode() ?: 0)
        result = 31 * result + (fontColor?.hashCode() ?: 0)
        return result
    }

}
