/*
 * Forwards the position to calculateDistance unchanged, adding no other work.
 */
package de.syreren.views.layer.mapList

import android.location.Location

suspend fun MapListLayerView.calculateDistanceFor(position: Location) {
    calculateDistance(position)
}
