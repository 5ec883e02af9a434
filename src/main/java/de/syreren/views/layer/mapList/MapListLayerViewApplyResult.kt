/*
 * Turns a JSON result into list entries via the given mapping, orders them, refreshes distances
 * and then reapplies the filters, in that order.
 */
package de.syreren.views.layer.mapList

import android.location.Location

import de.syreren.JSON

import java.util.stream.Collectors

suspend fun MapListLayerView.applyResult(
    result: List<JSON>?,
    mapLambda: (JSON) -> MapListEntry?
) {
    oldResult = result
    media.clear()
    // A null result, or a null from order, leaves newEntries unchanged.
    order(
        result?.parallelStream()
            ?.map { mapLambda(it) }
            ?.collect(Collectors.toList())?.filterNotNull(), orderByDistance
    )?.let { newEntries = it }
    // Distances are measured from the main entry if one is set, otherwise from the last known location
    val mainEntry = model.mainEntry.get()
    if (mainEntry != null) {
        // A main entry without latLng skips distances, even if lastLocation exists.
        mainEntry.latLng?.let {
            val location = Location("gps")
            location.latitude = it.latitude
            location.longitude = it.longitude
            calculateDistance(location)
        }
    } else {
        lastLocation?.let { calculateDistance(it) }
    }
    filterWithFilters()
}
