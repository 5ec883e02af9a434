/*
 * Loads the layout into the container with the given context, then rechecks the grid on every pass
 * except the first.
 */
package de.syreren.views.layer

import de.syreren.utils.context.LayerContext

internal suspend fun updateLayoutAndGrid(view: ContainerView, context: LayerContext, layout: String, first: Boolean) {
    view.loadLayout(context = context, layout = layout)
    if (!first) {
        view.checkGrid()
    }
}
