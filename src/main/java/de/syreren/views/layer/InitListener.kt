package de.syreren.views.layer

import de.syreren.MosActivity
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.GridLayer
import de.syreren.utils.context.LayerContext

/**
 * Listener that maps the [children] lazily and filters the grid again, as long as they
 * are still the children of the [GridLayer] of this view.
 *
 * Returns `false` without doing anything if the children have changed.
 */
internal fun GridLayerView.initListener(
    children: List<Layer>, context: LayerContext,
    activity: MosActivity
): suspend () -> Boolean = {
    if ((layer as? GridLayer)?.children != children) {
        false
    } else {
        mapLazyChildren(context, activity, children)
        // Filtering runs again after mapping, so newly mapped children are filtered too.
        filter()
        true
    }
}
