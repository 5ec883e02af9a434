/*
 * Holds a container's child layers and its scroll, zoom and swipe settings, read from JSON or
 * given directly. copy duplicates the settings into a fresh instance, merge overlays another
 * layer's set values on such a copy, and equals and hashCode compare the same fields on top of the
 * base layer's.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.enums.LayerScroll
import de.syreren.layers.Layer
import de.syreren.layers.enums.LayerType

/**
 * Layer that holds its own child layers and lays them out like a layout: it may scroll, zoom or
 * carry swipe actions.
 */
class ContainerLayer : Layer {
    /**
     * Null when the JSON has no children; merge never overwrites them with an empty list.
     */
    var children: List<Layer>? = null
    var scrollDirection: LayerScroll? = null
    var scrollIndicator: Boolean? = null
    var zoomable: Boolean? = null
    var minZoom: Double? = null
    var maxZoom: Double? = null
    var swipeLeftActions: List<SwipeAction>? = null
    var swipeRightActions: List<SwipeAction>? = null

    /**
     * The base constructor reads the common layer fields before the container's own.
     */
    constructor(json: JSON) : super(json) {
        children = json.getListLayer("children")
        scrollDirection = json.getScroll("scrollDirection")
        scrollIndicator = json.getBoolean("scrollIndicator")
        zoomable = json.getBoolean("zoomable")
        minZoom = json.getDouble("minZoom")
        maxZoom = json.getDouble("maxZoom")
        swipeLeftActions = json.getSwipeActions("swipeLeftActions")
        swipeRightActions = json.getSwipeActions("swipeRightActions")
    }

    /**
     * A container of the given children that fills its parent.
     */
    constructor(children: List<Layer>) : super(true) {
        // Without JSON nothing else sets the type, so it is set here.
        this.type = LayerType.container
        this.children = children
    }

    /**
     * Only copy uses this empty form, filling every field itself.
     */
    private constructor() : super()

    /**
     * Shallow: the new layer shares the same lists of children and swipe actions.
     */
    override fun copy(): ContainerLayer {
        val layer = ContainerLayer()
        // The base class copies its own fields into the new instance first.
        super.copy(layer)
        layer.children = children
        layer.scrollDirection = scrollDirection
        layer.scrollIndicator = scrollIndicator
        layer.zoomable = zoomable
        layer.minZoom = minZoom
        layer.maxZoom = maxZoom
        layer.swipeLeftActions = swipeLeftActions
        layer.swipeRightActions = swipeRightActions
        return layer
    }

    override fun merge(other: Layer): ContainerLayer {
        // Works on a copy, so this layer stays unchanged.
        val layer = copy()
        super.merge(layer, other)
        // Only another container contributes container fields; any other layer merges just the
        // base fields.
        if (other is ContainerLayer) {
            // An empty child list in other keeps the current children, while every other set field
            // replaces its value.
            other.children?.let { if (it.isNotEmpty()) layer.children = it }
            other.scrollDirection?.let { layer.scrollDirection = it }
            other.scrollIndicator?.let { layer.scrollIndicator = it }
            other.zoomable?.let { layer.zoomable = it }
            other.minZoom?.let { layer.minZoom = it }
            other.maxZoom?.let { layer.maxZoom = it }
            other.swipeLeftActions?.let { layer.swipeLeftActions = it }
            other.swipeRightActions?.let { layer.swipeRightActions = it }
        }
        return layer
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Classes must match exactly, and the base fields must be equal before the container's own
        // are compared.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ContainerLayer

        if (children != other.children) return false
        if (scrollDirection != other.scrollDirection) return false
        if (scrollIndicator != other.scrollIndicator) return false
        if (zoomable != other.zoomable) return false
        if (minZoom != other.minZoom) return false
        if (maxZoom != other.maxZoom) return false
        if (swipeLeftActions != other.swipeLeftActions) return false
        if (swipeRightActions != other.swipeRightActions) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same fields equals compares, so equal layers hash alike.
        var result = super.hashCode()
        result = 31 * result + (children?.hashCode() ?: 0)
        result = 31 * result + (scrollDirection?.hashCode() ?: 0)
        result = 31 * result + (scrollIndicator?.hashCode() ?: 0)
        result = 31 * result + (zoomable?.hashCode() ?: 0)
        result = 31 * result + (minZoom?.hashCode() ?: 0)
        result = 31 * result + (maxZoom?.hashCode() ?: 0)
        result = 31 * result + (swipeLeftActions?.hashCode() ?: 0)
        result = 31 * result + (swipeRightActions?.hashCode() ?: 0)
        return result
    }
}
