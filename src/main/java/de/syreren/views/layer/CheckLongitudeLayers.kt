/*
 * Asks each longitude listener that is still present to recheck its state.
 */
package de.syreren.views.layer

suspend fun MapLayerView.checkLongitudeLayers() {
    longitudeListener.forEach {
        it.get()?.checkState()
    }
}
