/*
 * Android location listener that copies each position update into a map view model's location as
 * latitude and longitude.
 */
package de.syreren.views.layer

import android.location.Location
import android.location.LocationListener
import com.google.android.gms.maps.model.LatLng
import de.syreren.views.layer.views.LayerMapViewModel

class MapLayerLocationListener(var model: LayerMapViewModel?): LocationListener {
    override fun onLocationChanged(location: Location) {
        // Nothing happens while model or its location is null, so setting model to null detaches
        // updates.
        model?.location?.set(LatLng(location.latitude, location.longitude))
    }
}
