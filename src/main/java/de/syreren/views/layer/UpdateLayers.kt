/*
 * Adds the layers to the container and rechecks its grid on every pass except the first.
 */
package de.syreren.views.layer

import de.syreren.layers.Layer

internal suspend fun updateLayers(view: ContainerView, layers: List<Layer>, first: Boolean) {
    view.addLayers(layers)
    if (!first) {
        view.checkGrid()
    }
}
