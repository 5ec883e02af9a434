/*
 * Collects the observable state of a map-with-list layer: map position and style, route drawing,
 * title bar content and actions, divider and list item settings, filters and the entries
 * themselves. The five constructor lambdas let whatever binds this model call back into its owner
 * to filter markers, apply filters, report a tapped entry, ask for a permission and compute
 * distances from a Location. Most fields start empty, at 0 or at false until set.
 */
package de.syreren.views.layer.views

import android.graphics.drawable.Drawable
import android.location.Location
import com.google.android.gms.maps.model.PolylineOptions
import de.syreren.JSON
import de.syreren.layers.Action
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import de.syreren.views.layer.mapList.Filter
import de.syreren.views.layer.mapList.MapListAdapter
import de.syreren.views.layer.mapList.MapListEntry

class LayerMapListViewModel(
    val filterMarkers: () -> Unit,
    val filterWithFilters: () -> Unit,
    val mapEntryClicked: (MapListEntry) -> Unit,
    val askPermission: () -> Unit,
    val calculateDistance: (Location) -> Unit
) : LayerViewBaseModel() {
    /**
     * Colours are held as ints and read 0 until a value is set.
     */
    val activeColorInt = ObservableDeltaInt(0)
    val mapStyle = ObservableDeltaField<String?>()
    val filters = ObservableDeltaField<List<Filter>>()
    val initialLatitude = ObservableDeltaField<Double?>()
    val initialLongitude = ObservableDeltaField<Double?>()
    val initialZoom = ObservableDeltaField<Double?>()
    val itemActions = ObservableDeltaField<List<JSON>?>()
    val dividerBackgroundColor = ObservableDeltaInt(0)
    val dividerForegroundColor = ObservableDeltaInt(0)
    val route = ObservableDeltaField<PolylineOptions?>()
    val layerRouteColor = ObservableDeltaInt(0)
    val makeRouteOfMarkers = ObservableDeltaBoolean(false)
    val listItemType = ObservableDeltaField<String?>()
    val hideDivider = ObservableDeltaBoolean(false)
    val titleBarTitle = ObservableDeltaField<String?>()
    val titleBarBackground = ObservableDeltaInt(0)
    val titleBarForeground = ObservableDeltaInt(0)
    val titleBarShowBack = ObservableDeltaBoolean(false)
    val titleBarShowNext = ObservableDeltaBoolean(false)
    val titleBarBackActions = ObservableDeltaField<List<Action>?>()
    val titleBarNextActions = ObservableDeltaField<List<Action>?>()
    val titleBarLeftIcon = ObservableDeltaField<String?>()
    val titleBarLeftText = ObservableDeltaField<String?>()
    val titleBarRightIcon = ObservableDeltaField<String?>()
    val titleBarRightText = ObservableDeltaField<String?>()
    val hideNoneVisibleMarkers = ObservableDeltaBoolean(false)
    val disableClustering = ObservableDeltaBoolean(false)
    val disableGestures = ObservableDeltaBoolean(false)
    val lettersOnPins = ObservableDeltaBoolean(false)
    val queryHeadline = ObservableDeltaField<String?>()
    val mainHeadline = ObservableDeltaField<String?>()
    val mainLatitude = ObservableDeltaField<Double?>()
    val mainLongitude = ObservableDeltaField<Double?>()
    /**
     * Each pair joins a String with the list of Actions that belongs to it.
     */
    val mainActions = ObservableDeltaField<List<Pair<String, List<Action>>>?>()
    /**
     * Built without an initial value, unlike the other int fields, which pass 0.
     */
    val zoomToPoisCount = ObservableDeltaInt()
    /**
     * A nullable Boolean, so it can hold no value as well as true or false.
     */
    val showTraffic = ObservableDeltaField<Boolean?>()
    val mainEntry = ObservableDeltaField<MapListEntry?>()
    val adapter = ObservableDeltaField<MapListAdapter?>()
    /**
     * A single nullable list, while entries below holds visible and invisible lists apart.
     */
    val filteredEntries = ObservableDeltaField<List<MapListEntry>?>()
    val entries = ObservableDeltaField<Entries>()
    val clusterDrawable = ObservableDeltaField<Drawable?>()
    val dataReady = ObservableDeltaBoolean()
    /**
     * Not observable like the other fields; one MapListState is created with the model and, being
     * a val, never replaced.
     */
    val state: MapListState = MapListState()
}
