package de.syreren.evaluable

import de.syreren.views.layer.LayerView
import de.syreren.views.layer.LayerViewFinder
import kotlinx.coroutines.launch

/**
 * Registers the listener on the named layer's field; silently does nothing if no finder is found.
 * The layer is looked up without waiting for its container; one not there yet is waited for in a
 * separate coroutine, which registers the listener and calls it once the layer is found.
 */
internal suspend fun registerLayerStateListener(start: LayerView, layer: String, field: String, listener: suspend () -> Boolean) {

    val layerParent =
        if (start is LayerViewFinder) {
            start
        } else {
            // Falls back to container, then grid; returns without registering when both are null.
            start.container ?: start.grid ?: return
        }

    val finder = layerParent.let {
        if (it is LayerViewFinder) {
            it
        } else {
            // The fallback parent may not be a finder, in which case registration is skipped.
            return
        }
    }
    val viewByName = finder.getViewByName(layer, emptyList(), false)

    if (viewByName == null) {
        start.activity.get()?.coroutineScope?.launch {
            finder.getViewByName(layer, emptyList(), true)?.let {
                it.registerStateListener(field, listener)
                listener()
            }
        }
        return
    }
    viewByName.registerStateListener(field, listener)
}
