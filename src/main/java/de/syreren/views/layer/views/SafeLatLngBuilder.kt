/*
 * Wraps a LatLngBounds.Builder and records whether any position was included, so build returns
 * null for no points rather than invoking the builder.
 */
package de.syreren.views.layer.views

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class SafeLatLngBuilder(private val builder: LatLngBounds.Builder) {
    var empty: Boolean = true

    fun include(position: LatLng) {
        empty = false
        builder.include(position)
    }

    fun build(): LatLngBounds? {
        if (!empty) {
            return builder.build()
        }
        return null
    }
}
