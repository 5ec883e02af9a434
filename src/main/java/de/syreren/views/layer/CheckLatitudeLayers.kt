/*
 * Asks each latitude listener that is still present to recheck its state.
 */
package de.syreren.views.layer

suspend fun MapLayerView.checkLatitudeLayers() {
    latitudeListener.forEach {
        it.get()?.checkState()
    }
}
