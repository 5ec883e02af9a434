/*
 * Suspending entry point that only delegates to updateData on the view.
 */
package de.syreren.views.layer.mapList

suspend fun MapListLayerView.updateDataInBackend() {
    updateData()
}
