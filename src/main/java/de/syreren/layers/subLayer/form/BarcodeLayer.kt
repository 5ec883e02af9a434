/*
 * Describes a barcode-scanning form layer that holds success and error action lists, three camera
 * UI toggles and a list of format names, all read from JSON on top of the FormLayer fields. copy
 * builds an empty instance through the private constructor and lets FormLayer copy its own state
 * before the barcode fields are assigned. merge starts from that copy and applies the base merge,
 * then lets a BarcodeLayer argument override individual fields; a layer of any other type
 * contributes only through the base merge.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.layers.Action
import de.syreren.layers.Layer

class BarcodeLayer : FormLayer {
    var successActions: List<Action>? = null
    var errorActions: List<Action>? = null
    var showTorch: Boolean? = null
    var showCameraSwitch: Boolean? = null
    var showOverlayView: Boolean? = null
    var formats: List<String>? = null

    /**
     * FormLayer parses its own fields first through super(jsonObject); each barcode field stays
     * null when its getter returns null.
     */
    constructor(jsonObject: JSON) : super(jsonObject) {
        this.successActions = jsonObject.getLayerActions("successActions")
        this.errorActions = jsonObject.getLayerActions("errorActions")
        this.showTorch = jsonObject.getBoolean("showTorch")
        this.showCameraSwitch = jsonObject.getBoolean("showCameraSwitch")
        this.showOverlayView = jsonObject.getBoolean("showOverlayView")
        this.formats = jsonObject.getListString("formats")
    }

    /**
     * Used by copy so that copying skips JSON parsing.
     */
    private constructor() : super()

    override fun copy(): BarcodeLayer {
        val layer = BarcodeLayer()
        super.copy(layer)
        // These assignments share the list references with the source rather than duplicating the
        // lists, so both layers refer to the same list objects.
        layer.successActions = successActions
        layer.errorActions = errorActions
        layer.showTorch = showTorch
        layer.showCameraSwitch = showCameraSwitch
        layer.showOverlayView = showOverlayView
        layer.formats = formats

        return layer
    }

    override fun merge(other: Layer): BarcodeLayer {
        val layer = this.copy()
        merge(layer, other)
        if (other !is BarcodeLayer) {
            return layer
        }

        // Action lists override only when the other list is non-empty, so other.successActions =
        // [] or null leaves the copied actions in place.
        if ((other.successActions?.size ?: 0) > 0) {
            layer.successActions  = other.successActions
        }
        if ((other.errorActions?.size ?: 0) > 0) {
            layer.errorActions  = other.errorActions
        }
        if (other.showTorch != null) {
            layer.showTorch  = other.showTorch
        }
        if (other.showCameraSwitch != null) {
            layer.showCameraSwitch  = other.showCameraSwitch
        }
        if (other.showOverlayView != null) {
            layer.showOverlayView  = other.showOverlayView
        }
        // Unlike the action lists, formats is replaced whenever it is non-null, so an empty
        // formats list from other does replace this layer's formats.
        if (other.formats != null) {
            layer.formats  = other.formats
        }

        return layer
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // The superclass check runs after the class test, so FormLayer's fields must match as
        // well.
        if (!super.equals(other)) return false

        other as BarcodeLayer

        if (successActions != other.successActions) return false
        if (errorActions != other.errorActions) return false
        if (showTorch != other.showTorch) return false
        if (showCameraSwitch != other.showCameraSwitch) return false
        if (showOverlayView != other.showOverlayView) return false
        if (formats != other.formats) return false

        return true
    }

    override fun hashCode(): Int {
        // Starting from the FormLayer hash brings the base fields into the result; each barcode
        // field is then folded in with the multiply-by-31 pattern, with null counting as 0.
        var result = super.hashCode()
        result = 31 * result + (successActions?.hashCode() ?: 0)
        result = 31 * result + (errorActions?.hashCode() ?: 0)
        result = 31 * result + (showTorch?.hashCode() ?: 0)
        result = 31 * result + (showCameraSwitch?.hashCode() ?: 0)
        result = 31 * result + (showOverlayView?.hashCode() ?: 0)
        result = 31 * result + (formats?.hashCode() ?: 0)
        return result
    }
}
