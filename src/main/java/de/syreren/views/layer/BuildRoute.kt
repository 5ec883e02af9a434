/*
 * Turns route rows into one polyline in the model's route color, keeping row order, and stores it
 * as the model's route.
 */
package de.syreren.views.layer

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions

import de.syreren.JSON

fun MapLayerView.buildRoute(result: List<JSON>) {
    // Rows missing either coordinate are skipped
    val latLngs = result.map {
        val lat = it.getDouble(routeLatField)
        val lon = it.getDouble(routeLonField)
        if (lat != null && lon != null) {
            LatLng(lat, lon)
        } else {
            null
        }
    }.filterNotNull()

    // This replaces the previous route options.
    model.route.set(PolylineOptions().color(
        model.layerRouteColor.get()
    ).addAll(
        latLngs
    ))
}
