/*
 * Suspending wrapper that passes the given marker id to selectMarker.
 */
package de.syreren.views.layer

suspend fun MapLayerView.selectMarkerFor(id: String) {
    selectMarker(id)
}
