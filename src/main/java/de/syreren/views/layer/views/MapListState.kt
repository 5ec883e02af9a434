/*
 * Holds mutable map-list state: camera bounds and target, the active marker, and the active and
 * previous entries, all null by default.
 */
package de.syreren.views.layer.views

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import de.syreren.views.layer.mapList.MapListEntry

/**
 * Every field is a var, so equals and hashCode change whenever a field is reassigned.
 */
data class MapListState(
    var bounds: LatLngBounds? = null,
    var target: LatLng? = null,

    var activeM: Marker? = null,
    var activeEntry: MapListEntry? = null,
    var lastEntry: MapListEntry? = null
)
