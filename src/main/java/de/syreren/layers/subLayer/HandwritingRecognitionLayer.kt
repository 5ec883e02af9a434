/*
 * Holds the settings of a handwriting-input layer as nullable strings on top of the base Layer
 * state. An instance is either read from JSON or built by copy, which fills an empty instance with
 * the base state and all five fields. merge builds on copy, so the receiver itself is never
 * changed. equals and hashCode cover the same five fields plus the base result, so a field added
 * here must be added to all four methods.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer

class HandwritingRecognitionLayer : Layer {

    var textRecognizedEvent: String? = null
    var backgroundColor: String? = null
    var timeTillClear: String? = null
    var strokeWidth: String? = null
    var strokeColor: String? = null

    /**
     * The base constructor reads the same JSON first; every field here is then read as a string
     * under its own key, so even the clear delay and the stroke width stay unparsed text.
     */
    constructor(json: JSON) : super(json) {
        textRecognizedEvent = json.getString("textRecognizedEvent")
        backgroundColor = json.getString("backgroundColor")
        timeTillClear = json.getString("timeTillClear")
        strokeWidth = json.getString("strokeWidth")
        strokeColor = json.getString("strokeColor")
    }

    /**
     * Empty instance that copy creates and then fills.
     */
    constructor()

    override fun copy(): HandwritingRecognitionLayer {
        val layer = HandwritingRecognitionLayer()
        super.copy(layer)
        layer.textRecognizedEvent = textRecognizedEvent
        layer.backgroundColor = backgroundColor
        layer.strokeColor = strokeColor
        layer.strokeWidth = strokeWidth
        layer.timeTillClear = timeTillClear
        return layer
    }

    override fun merge(other: Layer): HandwritingRecognitionLayer {
        // The result starts as a copy of this layer, and each non-null field of other replaces the
        // copied value. A null in other keeps this layer's value: a strokeColor of "red" merged
        // with a null strokeColor stays "red".
        return copy().also { layer ->
            super.merge(layer, other)
            if (other is HandwritingRecognitionLayer) {
                other.let {
                    it.textRecognizedEvent?.let { layer.textRecognizedEvent = it }
                    it.backgroundColor?.let { layer.backgroundColor = it }
                    it.strokeColor?.let { layer.strokeColor = it }
                    it.strokeWidth?.let { layer.strokeWidth = it }
                    it.timeTillClear?.let { layer.timeTillClear = it }
                }

            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so an instance of a subclass never equals this type.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false
        other as HandwritingRecognitionLayer
        if (textRecognizedEvent != other.textRecognizedEvent) return false
        if (backgroundColor != other.backgroundColor) return false
        if (timeTillClear != other.timeTillClear) return false
        if (strokeWidth != other.strokeWidth) return false
        if (strokeColor != other.strokeColor) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (textRecognizedEvent?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (timeTillClear?.hashCode() ?: 0)
        result = 31 * result + (strokeWidth?.hashCode() ?: 0)
        result = 31 * result + (strokeColor?.hashCode() ?: 0)
        return result
    }

}
