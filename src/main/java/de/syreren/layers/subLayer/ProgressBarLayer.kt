/*
 * Describes a progress bar layer by its foreground and background colours and its min and max
 * values, all nullable and read from JSON. copy duplicates the fields on top of the base Layer
 * copy. merge overlays the non-null fields of another ProgressBarLayer onto such a copy, and
 * equals and hashCode cover the same four fields.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer

class ProgressBarLayer : Layer {

    var foregroundColor: String?
    var backgroundColor: String?
    var min: Double?
    var max: Double?

    constructor() : super() {
        // All four fields start unset; copy assigns them afterwards.
        this.backgroundColor = null
        this.foregroundColor = null
        this.min = null
        this.max = null
    }

    constructor(json: JSON) : super(json) {
        this.foregroundColor = json.getString("foregroundColor")
        this.backgroundColor = json.getString("backgroundColor")
        // min and max are taken as given, and nothing here checks that min lies below max.
        this.min = json.getDouble("min")
        this.max = json.getDouble("max")
    }

    override fun copy(): ProgressBarLayer {
        val layer = ProgressBarLayer()
        super.copy(layer)
        layer.backgroundColor = this.backgroundColor
        layer.foregroundColor = this.foregroundColor
        layer.min = this.min
        layer.max = this.max
        return layer
    }

    /**
     * Example: this has min 0.0 and max 100.0, and other sets only max 50.0; the result has min
     * 0.0 and max 50.0.
     */
    override fun merge(other: Layer): ProgressBarLayer {
        val newLayer = copy()
        super.merge(newLayer, other)
        if (other is ProgressBarLayer) {
            if (other.foregroundColor != null) {
                newLayer.foregroundColor = other.foregroundColor
            }
            if (other.backgroundColor != null) {
                newLayer.backgroundColor = other.backgroundColor
            }
            if (other.min != null) {
                newLayer.min = other.min
            }
            if (other.max != null) {
                newLayer.max = other.max
            }
        }
        return newLayer
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ProgressBarLayer

        if (foregroundColor != other.foregroundColor) return false
        if (backgroundColor != other.backgroundColor) return false
        if (min != other.min) return false
        if (max != other.max) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the base hash with the four fields equals compares, using factor 31 and 0 for
        // null.
        var result = super.hashCode()
        result = 31 * result + (foregroundColor?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (min?.hashCode() ?: 0)
        result = 31 * result + (max?.hashCode() ?: 0)
        return result
    }
}
