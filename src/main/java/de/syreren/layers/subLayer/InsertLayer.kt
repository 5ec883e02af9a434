/*
 * Describes an insert layer: a source, a start and end index and source parameters, on top of the
 * fields the Layer base class handles, all read from JSON at construction. copy and merge return
 * new instances and leave the receiver unchanged. merge starts from copy and lets Layer merge the
 * base fields, then takes each of the four fields from the other layer when it is non-null. equals
 * and hashCode both start from Layer's result and then use the four fields in the same order,
 * which keeps them consistent.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer
import de.syreren.layers.SourceParams

class InsertLayer : Layer {
    var source: String? = null
    var startIndex: Int? = null
    var endIndex: Int? = null
    var sourceParams: SourceParams? = null

    constructor(json: JSON) : super(json) {
        source = json.getString("source")
        startIndex = json.getInteger("startIndex")
        endIndex = json.getInteger("endIndex")
        sourceParams = json.getSourceParams("sourceParams")
    }

    /**
     * Used only by copy, which sets every subclass field itself after super.copy has filled in the
     * base ones.
     */
    private constructor() : super()

    override fun copy(): InsertLayer {
        val layer = InsertLayer()
        super.copy(layer)
        layer.source = source
        layer.startIndex = startIndex
        layer.endIndex = endIndex
        layer.sourceParams = sourceParams
        return layer
    }

    override fun merge(other: Layer): InsertLayer {
        val layer = copy()
        super.merge(layer, other)
        if (other is InsertLayer) {
            // A null in other counts as unset, so it never clears a value the copy already holds.
            // If other is not an InsertLayer, only the base fields are merged.
            other.source?.let { layer.source = it }
            other.startIndex?.let { layer.startIndex = it }
            other.endIndex?.let { layer.endIndex = it }
            other.sourceParams?.let { layer.sourceParams = it }
        }
        return layer
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            javaClass != other?.javaClass -> return false
            !super.equals(other) -> return false
            else -> {
                other as InsertLayer

                if (source != other.source) return false
                if (startIndex != other.startIndex) return false
                if (endIndex != other.endIndex) return false
                if (sourceParams != other.sourceParams) return false

                return true
            }
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (startIndex?.hashCode() ?: 0)
        result = 31 * result + (endIndex?.hashCode() ?: 0)
        result = 31 * result + (sourceParams?.hashCode() ?: 0)
        return result
    }
}
