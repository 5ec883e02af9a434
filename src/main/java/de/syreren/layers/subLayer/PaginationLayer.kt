/*
 * Keeps a pagination layer's colours, gallery reference, interaction flag and style as nullable
 * values filled from JSON. Outside code can only create it from JSON, because the empty
 * constructor is private and serves copy. merge copies this layer and overlays each non-null field
 * of another PaginationLayer. equals and hashCode compare the same five fields on top of the base
 * Layer.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer

class PaginationLayer : Layer {

    /**
     * Leaves every field null for copy to fill in immediately afterwards.
     */
    private constructor() : super() {
        this.color = null
        this.activeColor = null
        this.gallery = null
        this.interactionEnabled = null
        this.style = null
    }

    var color: String?
    var activeColor: String?
    var gallery: String?
    var interactionEnabled: Boolean?
    var style: String?

    constructor(json: JSON) : super(json) {
        this.color = json.getString("color")
        this.activeColor = json.getString("activeColor")
        this.gallery = json.getString("gallery")
        this.interactionEnabled = json.getBoolean("interactionEnabled")
        this.style = json.getString("style")
    }

    override fun copy(): PaginationLayer {
        val layer = PaginationLayer()
        super.copy(layer)
        layer.color = color
        layer.activeColor = activeColor
        layer.gallery = gallery
        layer.interactionEnabled = interactionEnabled
        layer.style = style
        return layer
    }

    override fun merge(other: Layer): PaginationLayer {
        val newLayer = copy()
        // The two-argument merge runs on the copy and other first. After that, the pagination
        // fields below override it wherever other sets them, and a null in other keeps this
        // layer's value.
        merge(newLayer, other)
        if (other is PaginationLayer) {

            if (other.color != null) {
                newLayer.color = other.color
            }
            if (other.activeColor != null) {
                newLayer.activeColor = other.activeColor
            }
            if (other.gallery != null) {
                newLayer.gallery = other.gallery
            }
            if (other.interactionEnabled != null) {
                newLayer.interactionEnabled = other.interactionEnabled
            }
            if (other.style != null) {
                newLayer.style = other.style
            }

        }
        return newLayer
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as PaginationLayer

        if (color != other.color) return false
        if (activeColor != other.activeColor) return false
        if (gallery != other.gallery) return false
        if (interactionEnabled != other.interactionEnabled) return false
        if (style != other.style) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the field's hash, or 0 for null, matching the fields
        // that equals checks.
        var result = super.hashCode()
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (activeColor?.hashCode() ?: 0)
        result = 31 * result + (gallery?.hashCode() ?: 0)
        result = 31 * result + (interactionEnabled?.hashCode() ?: 0)
        result = 31 * result + (style?.hashCode() ?: 0)

        return result
    }
}
