/*
 * Holds the settings of a segmented form control, read from a JSON object or produced by copying
 * or merging, on top of the inherited FormLayer state. Every field is nullable, and null means
 * "not set". merge builds a new layer from a copy of this one and overlays the set fields of
 * another SegmentedLayer, so layers can be combined in sequence without changing the receiver's
 * own fields. equals and hashCode cover the inherited state and all ten fields, so merged results
 * can be compared by value.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.enums.ScaleType
import de.syreren.enums.getScaleType
import de.syreren.layers.Layer
import de.syreren.layers.Value

class SegmentedLayer: FormLayer {
    var scaleType: ScaleType? = null
    var font: String? = null
    var fontColor: String? = null
    var fontSize: String? = null
    var values: List<Value>? = null
    var imageSelected: String? = null
    var imageUnselected: String? = null
    var colorSelected: String? = null
    var colorUnselected: String? = null
    var fontColorSelected: String? = null

    /**
     * Each field is read from the JSON key that has the same name as the field, after the base
     * class has read its own keys.
     */
    constructor(jsonObject: JSON) : super(jsonObject) {
        scaleType = jsonObject.getScaleType("scaleType")
        fontColor = jsonObject.getString("fontColor")
        font = jsonObject.getString("font")
        fontSize = jsonObject.getString("fontSize")
        values = jsonObject.getListValue("values")
        imageSelected = jsonObject.getString("imageSelected")
        imageUnselected = jsonObject.getString("imageUnselected")
        colorSelected = jsonObject.getString("colorSelected")
        colorUnselected = jsonObject.getString("colorUnselected")
        fontColorSelected = jsonObject.getString("fontColorSelected")
    }

    /**
     * Only copy calls this constructor; it starts every field at null so copy can then assign each
     * one from the source layer.
     */
    private constructor() : super() {
        this.scaleType = null
        this.fontColor = null
        this.font = null
        this.fontSize = null
        this.values = null
        this.imageSelected = null
        this.imageUnselected = null
        this.colorSelected = null
        this.colorUnselected = null
        this.fontColorSelected = null
    }

    /**
     * The new layer gets the same references as this one, so the values list and its Value objects
     * are shared with the copy, not duplicated.
     */
    override fun copy(): SegmentedLayer {
        val copy = SegmentedLayer()
        // The base class's copy overload is handed the new instance before the fields of this
        // class are set on it.
        super.copy(copy as FormLayer)
        copy.scaleType = scaleType
        copy.font = font
        copy.fontColor = fontColor
        copy.fontSize = fontSize
        copy.values = values
        copy.imageSelected = imageSelected
        copy.imageUnselected = imageUnselected
        copy.colorSelected = colorSelected
        copy.colorUnselected = colorUnselected
        copy.fontColorSelected = fontColorSelected

        return copy
    }

    /**
     * This layer is left untouched: the result starts as a copy, gets the base-class merge, and
     * then takes each field of other that is set. For example, this.font = "A" with other.font =
     * null gives "A", and other.font = "B" gives "B". If other is not a SegmentedLayer, only the
     * base-class merge applies.
     */
    override fun merge(other: Layer): SegmentedLayer {
        val copy = copy()
        merge(copy as Layer, other)
        if (other is SegmentedLayer) {
            other.scaleType?.let{ copy.scaleType = other.scaleType }
            other.font?.let{ copy.font = other.font }
            other.fontColor?.let{ copy.fontColor = other.fontColor }
            other.fontSize?.let{ copy.fontSize = other.fontSize }
            // An empty list counts as unset, so other.values = [] keeps this layer's values rather
            // than clearing them.
            other.values?.let { if (other.values!!.isNotEmpty()) copy.values = other.values }
            other.imageSelected?.let{ copy.imageSelected = other.imageSelected }
            other.imageUnselected?.let{ copy.imageUnselected = other.imageUnselected }
            other.colorSelected?.let{ copy.colorSelected = other.colorSelected }
            other.colorUnselected?.let{ copy.colorUnselected = other.colorUnselected }
            other.fontColorSelected?.let{ copy.fontColorSelected = other.fontColorSelected }
        }

        return copy
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means a subclass instance never equals a SegmentedLayer, even when
        // every field matches.
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        other as SegmentedLayer

        if (scaleType != other.scaleType) return false
        if (font != other.font) return false
        if (fontColor != other.fontColor) return false
        if (fontSize != other.fontSize) return false
        if (values != other.values) return false
        if (imageSelected != other.imageSelected) return false
        if (imageUnselected != other.imageUnselected) return false
        if (colorSelected != other.colorSelected) return false
        if (colorUnselected != other.colorUnselected) return false
        if (fontColorSelected != other.fontColorSelected) return false

        return true
    }

    /**
     * Uses the same fields as equals, with each null field counted as 0 and a multiplier of 31
     * that wraps on Int overflow, so equal layers always hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (scaleType?.hashCode() ?: 0)
        result = 31 * result + (font?.hashCode() ?: 0)
        result = 31 * result + (fontColor?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        result = 31 * result + (values?.hashCode() ?: 0)
        result = 31 * result + (imageSelected?.hashCode() ?: 0)
        result = 31 * result + (imageUnselected?.hashCode() ?: 0)
        result = 31 * result + (colorSelected?.hashCode() ?: 0)
        result = 31 * result + (colorUnselected?.hashCode() ?: 0)
        result = 31 * result + (fontColorSelected?.hashCode() ?: 0)
        return result
    }
}
