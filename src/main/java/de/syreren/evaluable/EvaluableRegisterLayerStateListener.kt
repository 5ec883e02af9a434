package de.syreren.evaluable

import de.syreren.views.layer.LayerView
import de.syreren.views.layer.LayerViewFinder

/**
 * Registers the listener on the named layer's field; silently does nothing if no finder or layer
 * is found.
 */
internal suspend fun registerLayerStateListener(start: LayerView, layer: String, field: String, listener: suspend () -> Boolean) {

    val layerParent =
        if (start is LayerViewFinder) {
            start
        } else {
            // Falls back to container, then grid; returns without registering when both are null.
            start.container ?: start.grid ?: return
        }

    val viewByName = layerParent.let {
        if (it is LayerViewFinder) {
            it
        } else {
            // The fallback parent may not be a finder, in which case registration is skipped.
            return
        }
    }.getViewByName(layer, emptyList(), true)

    viewByName?.registerStateListener(field, listener)
}
