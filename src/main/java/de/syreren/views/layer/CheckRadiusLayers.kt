/*
 * Asks each radius listener that is still present to recheck its state.
 */
package de.syreren.views.layer

suspend fun MapLayerView.checkRadiusLayers() {
    radiusListener.forEach {
        it.get()?.checkState()
    }
}
