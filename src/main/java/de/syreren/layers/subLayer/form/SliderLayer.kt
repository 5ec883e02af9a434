/*
 * Models a slider form layer: value bounds, step, the filled and unfilled colors, and two min data
 * keys, on top of the FormLayer state. Layers are built from JSON or empty. copy duplicates a
 * layer, and merge starts from that copy and lets each non-null field of another SliderLayer win.
 * equals and hashCode cover the same seven fields plus the base state, so they stay consistent.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.layers.Layer

class SliderLayer : FormLayer {

    var maxValue: Double? = null
    var minValue: Double? = null
    var step: Double? = null
    var filledColor: String? = null
    var unfilledColor: String? = null
    var minFormDataKey: String? = null
    var minSettingsDataKey: String? = null


    /**
     * The base fields are copied first through super.copy, then the slider fields; Double and
     * String are immutable, so sharing them between the two layers is harmless.
     */
    override fun copy(): SliderLayer {
        val layer = SliderLayer()
        super.copy(layer)


        layer.maxValue = maxValue
        layer.minValue = minValue
        layer.step = step
        layer.filledColor = filledColor
        layer.unfilledColor = unfilledColor
        layer.minFormDataKey = minFormDataKey
        layer.minSettingsDataKey = minSettingsDataKey

        return layer
    }

    override fun merge(other: Layer): SliderLayer {
        val layer = copy()
        // Applies the inherited two-argument merge for the base fields. If other is not a
        // SliderLayer, only that base merge takes effect.
        merge(layer, other)

        if (other is SliderLayer) {

            // A null in other keeps this layer's value: maxValue 10 merged with null stays 10,
            // while merged with 5 it becomes 5.
            other.maxValue?.let { layer.maxValue = it }
            other.minValue?.let { layer.minValue = it }
            other.step?.let { layer.step = it }
            other.filledColor?.let { layer.filledColor = it }
            other.unfilledColor?.let { layer.unfilledColor = it }
            other.minFormDataKey?.let { layer.minFormDataKey = it }
            other.minSettingsDataKey?.let { layer.minSettingsDataKey = it }

        }

        return layer
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class check means a subclass instance never equals a SliderLayer, even with
        // matching fields.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SliderLayer

        if (maxValue != other.maxValue) return false
        if (minValue != other.minValue) return false
        if (step != other.step) return false
        if (filledColor != other.filledColor) return false
        if (unfilledColor != other.unfilledColor) return false
        if (minFormDataKey != other.minFormDataKey) return false
        if (minSettingsDataKey != other.minSettingsDataKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Null fields hash as 0, matching equals, which treats two nulls as equal.
        result = 31 * result + (maxValue?.hashCode() ?: 0)
        result = 31 * result + (minValue?.hashCode() ?: 0)
        result = 31 * result + (step?.hashCode() ?: 0)
        result = 31 * result + (filledColor?.hashCode() ?: 0)
        result = 31 * result + (unfilledColor?.hashCode() ?: 0)
        result = 31 * result + (minFormDataKey?.hashCode() ?: 0)
        result = 31 * result + (minSettingsDataKey?.hashCode() ?: 0)
        return result
    }

    constructor(json: JSON) : super(json) {
        // Each field is read from the JSON key of the same name.
        this.maxValue = json.getDouble("maxValue")
        this.minValue = json.getDouble("minValue")
        this.step = json.getDouble("step")
        this.filledColor = json.getString("filledColor")
        this.unfilledColor = json.getString("unfilledColor")
        this.minFormDataKey = json.getString("minFormDataKey")
        this.minSettingsDataKey = json.getString("minSettingsDataKey")
    }

    /**
     * The empty constructor gives a layer with all slider fields null; copy relies on it.
     */
    constructor()
}
