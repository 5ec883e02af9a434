/*
 * Maps an entry to its distance in meters from the given location, so entries can be sorted by
 * nearness; entries without coordinates get Float.MAX_VALUE and sort after every located entry.
 */
package de.syreren.views.layer.mapList

import android.location.Location

internal class EntryDistance(private val currentLocation: Location)
    : (MapListEntry) -> Pair<MapListEntry, Float> {
    override fun invoke(entry: MapListEntry): Pair<MapListEntry, Float> {
        return entry.latLng?.let { latLng ->
            Pair(entry, currentLocation.distanceTo(Location("gps").apply {
                latitude = latLng.latitude
                longitude = latLng.longitude
            }))
        } ?: Pair(entry, Float.MAX_VALUE)
    }
}
