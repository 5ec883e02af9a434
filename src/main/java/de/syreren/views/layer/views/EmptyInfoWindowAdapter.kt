/*
 * Controls marker info windows on a Google map: hides them with an invisible view when flagged,
 * otherwise leaves the map's default window.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import java.lang.ref.WeakReference

class EmptyInfoWindowAdapter(private val context: WeakReference<Context>) : GoogleMap.InfoWindowAdapter {

    /**
     * Read on every getInfoWindow call; if the context has been collected, null is returned and
     * the default window appears.
     */
    var hideWindow = false

    override fun getInfoWindow(marker: Marker): View? {
        if(hideWindow){
            // An invisible view replaces the default info window
            return context.get()?.let { context ->
                TextView(context).apply {
                    visibility = View.GONE
                }
            }
        }
        return null
    }

    override fun getInfoContents(marker: Marker): View? {
        return null
    }
}
