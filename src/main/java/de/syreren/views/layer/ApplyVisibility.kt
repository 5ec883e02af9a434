/*
 * Sets alpha and visibility on the given model and copies the same two values to the layer's
 * overlay view model.
 */
package de.syreren.views.layer

import de.syreren.views.layer.views.LayerViewBaseModel

internal suspend fun LayerView.applyVisibility(
    model: LayerViewBaseModel,
    targetAlpha: Float,
    visibility: Int
) {
    model.alpha.set(targetAlpha)
    model.isVisible.set(visibility)

    // Mirror alpha and visibility on the overlay
    overlayViewModel.alpha.set(targetAlpha)
    overlayViewModel.isVisible.set(visibility)
}
