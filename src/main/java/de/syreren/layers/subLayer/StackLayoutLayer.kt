/*
 * Holds a stack layout's orientation, spacing and child layers on top of the base Layer state. It
 * can be read from JSON, copied and merged. Merge starts from a copy of this layer and lets Layer
 * merge the base fields. When the other layer is also a StackLayoutLayer, each of its non-null
 * stack fields then overrides the copied value. Equality and hashing combine the base result with
 * the three stack fields.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer

class StackLayoutLayer : Layer {
    constructor() : super()
    constructor(json: JSON) : super(json) {
        // If "orientation" is anything other than "horizontal" or "vertical", orientation is set
        // to null. If getString returns null, the let block is skipped and orientation keeps its
        // null default.
        json.getString("orientation")?.let { orientation = when (it) {
            "horizontal" -> ORIENTATION_HORIZONTAL
            "vertical" -> ORIENTATION_VERTICAL
            else -> null
        } }
        spacing = json.getString("spacing")
        children = json.getListLayer("children")
    }

    companion object {
        const val ORIENTATION_HORIZONTAL = 0
        const val ORIENTATION_VERTICAL = 1
    }

    var orientation: Int? = null

    var spacing: String? = null
    var children: List<Layer>? = null

    override fun copy(): StackLayoutLayer {
        val layer = StackLayoutLayer()
        super.copy(layer)

        layer.orientation = orientation
        layer.spacing = spacing
        // The same list reference is assigned, so the copy and the source share one children list
        // object.
        layer.children = children

        return layer
    }

    override fun merge(other: Layer): StackLayoutLayer {
        // Merging into a copy leaves both this layer and other unchanged.
        val layer = copy()
        super.merge(layer, other)

        if (other is StackLayoutLayer) {
            // A null field in other keeps this layer's value. For example, if other sets only
            // spacing "8", the result has spacing "8" and keeps this layer's orientation and
            // children.
            other.orientation?.let { layer.orientation = other.orientation }
            other.spacing?.let { layer.spacing = other.spacing }
            other.children?.let { layer.children = other.children }
        }

        return layer
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as StackLayoutLayer

        if (orientation != other.orientation) return false
        if (spacing != other.spacing) return false
        if (children != other.children) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // The Int orientation serves as its own hash. Null and ORIENTATION_HORIZONTAL (0)
        // therefore hash alike, though equals tells them apart.
        result = 31 * result + (orientation ?: 0)
        result = 31 * result + (spacing?.hashCode() ?: 0)
        result = 31 * result + (children?.hashCode() ?: 0)
        return result
    }
}
