/*
 * Holds the settings and callbacks for a map layer view, each in its own ObservableDeltaField,
 * ObservableDeltaInt or ObservableDeltaBoolean holder. It inherits from LayerViewBaseModel and
 * adds a SmartFilterModel. Settings cover markers, camera start values, padding, route drawing,
 * clustering and requests to scroll or zoom, and the two nested data classes carry the reported
 * map area and zoom-to-markers requests.
 */
package de.syreren.views.layer.views

import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import de.syreren.Action
import de.syreren.MosView
import de.syreren.layers.subLayer.MapLayer
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import de.syreren.utils.UnitSize

class LayerMapViewModel: LayerViewBaseModel() {
    val mosView = ObservableDeltaField<MosView?>()
    val mapReadyCallback = ObservableDeltaField<(() -> Unit)?>()
    val actionCallback = ObservableDeltaField<((List<Action>) -> Unit)?>()
    val selectionCallback = ObservableDeltaField<((String) -> Unit)?>()
    val infoWindowAdapter = ObservableDeltaField<GoogleMap.InfoWindowAdapter?>()
    val filter = SmartFilterModel()

    val showTraffic = ObservableDeltaBoolean()
    val location = ObservableDeltaField<LatLng?>()
    val layerMarkers = ObservableDeltaField<List<MapLayer.Marker>?>()
    val initialLatitude = ObservableDeltaField<Double?>()
    val initialLongitude = ObservableDeltaField<Double?>()
    val initialZoom = ObservableDeltaField<Double?>()
    val mapStyle = ObservableDeltaField<String?>()
    val navigationMode = ObservableDeltaInt(2)
    val zoomMode = ObservableDeltaInt(0)

    /**
     * The filter starts hidden (View.GONE) and stays hidden until this value is changed.
     */
    val filterVisibility = ObservableDeltaInt(View.GONE)

    val visiblePaddingLeft = ObservableDeltaField<UnitSize?>()
    val visiblePaddingBottom = ObservableDeltaField<UnitSize?>()
    val visiblePaddingRight = ObservableDeltaField<UnitSize?>()
    val visiblePaddingTop = ObservableDeltaField<UnitSize?>()

    val layerRouteColor = ObservableDeltaInt()
    val makeRouteOfMarkers = ObservableDeltaBoolean()
    val route = ObservableDeltaField<PolylineOptions?>()

    val clickReaction = ObservableDeltaInt(0)
    val onRectChange = ObservableDeltaField<String?>()
    val zoomOnUpdate = ObservableDeltaField<Boolean?>()
    val currentRect = ObservableDeltaField<MapRect?>()
    val rectChangeCallback = ObservableDeltaField<((MapRect) -> Unit)?>()
    val zoomedRadius = ObservableDeltaField<Double?>()



    val enableClustering = ObservableDeltaField<Boolean?>()
    val scrollTo = ObservableDeltaField<LatLng?>()
    val zoomToMarkers = ObservableDeltaField<ZoomToMarkers?>()

    /**
     * Describes a circular map area as a center point and a radius, plus a flag saying whether the
     * user produced it.
     */
    data class MapRect(
        val center: LatLng,
        val radius: Double,
        val fromUser: Boolean
    )

    /**
     * Chooses which points a zoom-to-markers request must fit: Pins, User or All.
     */
    enum class ZoomToMarkersInclude {
        Pins,
        User,
        All,
    }

    /**
     * Being a data class, two requests that differ only in iteration compare unequal, so repeating
     * a request with a new iteration gives a value distinct from the previous one.
     */
    data class ZoomToMarkers(
        val iteration: Int,
        val include: ZoomToMarkersInclude,
        val animated: Boolean
    )
}
