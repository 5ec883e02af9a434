/*
 * Suspending wrapper that only runs checkState on the layer.
 */
package de.syreren.views.layer

internal suspend fun LayerView.awaitStateCheck() {
    checkState()
}
