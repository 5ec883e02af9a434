/*
 * Builds the layer list by handing each JSON object to Layer.getLayer and keeping only the
 * non-null results, skipping entries that throw IllegalArgumentException. A null input leaves the
 * list empty. Equality and hashing depend only on that list.
 */
package de.syreren.layers

import com.orhanobut.logger.Logger
import de.syreren.JSON

/**
 * Layout containing all layers
 */
class Layout (jo: List<JSON>?) {
    var layers: List<Layer> = emptyList()

    init {
        if (jo != null) {
            val layers = ArrayList<Layer>()
            for (layerJson in jo) {
                var layer: Layer? = null
                try {
                    layer = Layer.getLayer(layerJson)
                } catch (e: IllegalArgumentException) {
                    // Only IllegalArgumentException is caught; any other exception escapes the
                    // constructor.
                    Logger.e(e, "Error while parsing layer")
                }
                if (layer != null) {
                    layers.add(layer)
                }
            }
            this.layers = layers
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Layout

        if (layers != other.layers) return false

        return true
    }

    override fun hashCode(): Int {
        return layers.hashCode()
    }

}
