/*
 * Callback that receives an Int and stores a new overlay BorderConfig built from it and the four
 * corner radii and border width fixed at construction.
 */
package de.syreren.views.layer

import de.syreren.views.layer.views.OverlayViewModel

internal class LayerViewSetBorderLambda(
    private val layerView: LayerView,
    private val topLeftRadius: Float,
    private val topRightRadius: Float,
    private val bottomLeftRadius: Float,
    private val bottomRightRadius: Float,
    private val borderWidth: Float
) : (Int?) -> Unit {

    override fun invoke(integer: Int?) {
        layerView.overlayViewModel.borderConfig.set(
            OverlayViewModel.BorderConfig(
                topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius, borderWidth, integer!!
            )
        )
    }
}
