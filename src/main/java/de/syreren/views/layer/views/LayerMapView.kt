/*
 * Connects view-model values to a GoogleMap. Most property setters store their value and call an
 * apply step, which returns at once while the map is null. onMap runs once getMapAsync delivers
 * the map and replays every stored value in a fixed order. Markers go through a ClusterManager,
 * and the items map leads each cluster item back to its layer marker, so clicks can reach the
 * marker's id and actions. The camera is placed by the initial position, by autoZoom per zoomMode,
 * and by the currentRect, scrollTo and zoomToMarkers requests; remembered last-applied values keep
 * a rebind from moving it again. Each time the camera settles, the visible area goes out as a
 * MapRect, and gesture moves also run the onRectChange actions.
 */
package de.syreren.views.layer.views

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.ClusterManager
import com.orhanobut.logger.Logger

import de.syreren.Action
import de.syreren.JSON
import de.syreren.MosView
import de.syreren.R
import de.syreren.layers.subLayer.MapLayer
import de.syreren.utils.MosClusterRenderer
import de.syreren.utils.MosMapItem
import de.syreren.utils.UnitSize

import java.lang.ref.WeakReference

/**
 * Root of layer_map: a vertical LinearLayout holding the filter and the SupportMapFragment in
 * map_layer. The binding pushes the LayerMapViewModel values into the properties below; each is
 * stored and applied to the GoogleMap once it is ready.
 */
class LayerMapView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Null until onMap runs; every apply step checks it first, so values set earlier wait in their
     * fields until onMap replays them.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Created in onMap only when the context is an Activity; otherwise both stay null and
     * applyMarkers puts no markers on the map.
     */
    private var clusterManager: ClusterManager<MosMapItem>? = null
    private var clusterRenderer: MosClusterRenderer? = null
    /**
     * Set once getMapAsync has been called, so a later re-attach to the window does not request
     * the map a second time.
     */
    private var mapRequested = false

    // The map's own items, each pointing back to the layer marker it was made from.
    private var items: Map<MosMapItem, MapLayer.Marker> = mapOf()
    /**
     * Kept so the previous route polyline can be removed before the next one is added;
     * markerRouteLine below does the same for the line through the markers.
     */
    private var routeLine: Polyline? = null
    private var markerRouteLine: Polyline? = null

    // Whether the camera has been placed once, by the initial position or an automatic zoom.
    private var hasZoomed = false
    /**
     * Reason of the latest camera move start, read and reset to 0 by onCameraIdle.
     */
    private var lastMoveReason = 0
    /**
     * The rect last sent through rectChangeCallback; when the binding pushes it back as
     * currentRect, applyCurrentRect skips it instead of moving the camera onto where it already
     * is.
     */
    private var lastReportedRect: LayerMapViewModel.MapRect? = null
    /**
     * These three hold the last applied requests, so a request equal to one already applied is not
     * applied again.
     */
    private var appliedRect: LayerMapViewModel.MapRect? = null
    private var appliedScrollTo: LatLng? = null
    private var appliedZoomToMarkers: LayerMapViewModel.ZoomToMarkers? = null

    var mosView: MosView? = null
    /**
     * Invoked at the end of onMap, after all stored values have been applied to the map.
     */
    var mapReadyCallback: (() -> Unit)? = null
    /**
     * Receives action lists from marker clicks, info-window clicks and gesture moves of the map.
     */
    var actionCallback: ((List<Action>) -> Unit)? = null
    var selectionCallback: ((String) -> Unit)? = null
    /**
     * Called on every camera idle, whether the move came from the user or from code.
     */
    var rectChangeCallback: ((LayerMapViewModel.MapRect) -> Unit)? = null

    /**
     * Used unless clickReaction is CLICK_REACTION_ACTIONS; when null, an EmptyInfoWindowAdapter
     * takes its place.
     */
    var infoWindowAdapter: GoogleMap.InfoWindowAdapter? = null
        set(value) { field = value; applyInfoWindowAdapter() }

    /**
     * Only the info-window adapter is rebuilt here; the last flag of each marker item depends on
     * clickReaction as well, but it changes only at the next applyMarkers.
     */
    var clickReaction: Int = 0
        set(value) { field = value; applyInfoWindowAdapter() }

    var showTraffic: Boolean = false
        set(value) { field = value; googleMap?.isTrafficEnabled = value }

    /**
     * A non-null value with a granted location permission turns on the my-location layer; the
     * value also counts as a point when the camera is fitted to the user.
     */
    var location: LatLng? = null
        set(value) { field = value; applyLocation() }

    /**
     * Hidden markers and markers missing latitude or longitude are left out of the map, the marker
     * route and the camera fit.
     */
    var layerMarkers: List<MapLayer.Marker>? = null
        set(value) { field = value; applyMarkers() }

    var route: PolylineOptions? = null
        set(value) { field = value; applyRoute() }

    var layerRouteColor: Int = 0
        set(value) { field = value; applyMarkerRoute() }

    var makeRouteOfMarkers: Boolean = false
        set(value) { field = value; applyMarkerRoute() }

    /**
     * Read only in onMap, and the camera moves only when both latitude and longitude are set;
     * initialZoom is optional.
     */
    var initialLatitude: Double? = null
    var initialLongitude: Double? = null
    var initialZoom: Double? = null

    /**
     * Passed to MapStyleOptions; null clears the style, and a style that fails to apply is logged.
     */
    var mapStyle: String? = null
        set(value) { field = value; applyMapStyle() }

    /** Transport type of the layer (MapLayer.TRANSPORT_TYPE_*). */
    var navigationMode: Int = 0

    /** Region the camera is fitted to (MapLayer.ZOOMED_REGION_*). */
    var zoomMode: Int = 0
        set(value) { field = value; autoZoom() }

    /**
     * Left and right sizes are resolved against the view's width, top and bottom against its
     * height, each falling back to 0 when unset.
     */
    var visiblePaddingLeft: UnitSize? = null
        set(value) { field = value; applyPadding() }
    var visiblePaddingBottom: UnitSize? = null
        set(value) { field = value; applyPadding() }
    var visiblePaddingRight: UnitSize? = null
        set(value) { field = value; applyPadding() }
    var visiblePaddingTop: UnitSize? = null
        set(value) { field = value; applyPadding() }

    /** Actions (JSON list) run when the user moves the map. */
    var onRectChange: String? = null
    /**
     * Only true lets autoZoom move the camera after it has been placed once.
     */
    var zoomOnUpdate: Boolean? = null
    /** Radius in metres shown around a single point when the camera is fitted to it. */
    var zoomedRadius: Double? = null

    var currentRect: LayerMapViewModel.MapRect? = null
        set(value) { field = value; applyCurrentRect() }

    /**
     * Null counts as off; cluster() runs again so the current items are redrawn with the new
     * setting.
     */
    var enableClustering: Boolean? = null
        set(value) {
            field = value
            clusterRenderer?.enableClustering = value == true
            clusterManager?.cluster()
        }

    var scrollTo: LatLng? = null
        set(value) { field = value; applyScrollTo() }

    var zoomToMarkers: LayerMapViewModel.ZoomToMarkers? = null
        set(value) { field = value; applyZoomToMarkers() }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mapRequested) return
        // If the container lookup throws IllegalStateException or yields no fragment, the
        // activity's fragment manager is searched under the same id.
        val fragment = try {
            findViewById<FragmentContainerView>(R.id.map_layer)?.getFragment<SupportMapFragment>()
        } catch (e: IllegalStateException) {
            null
        } ?: (context as? FragmentActivity)?.supportFragmentManager
            ?.findFragmentById(R.id.map_layer) as? SupportMapFragment
        // Without a fragment, mapRequested stays false, so the next attach tries again.
        fragment ?: return
        mapRequested = true
        fragment.getMapAsync { onMap(it) }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Relative paddings depend on the size of the view.
        applyPadding()
    }

    private fun onMap(map: GoogleMap) {
        googleMap = map

        (context as? Activity)?.also { activity ->
            val manager = ClusterManager<MosMapItem>(activity, map)
            // The renderer starts with the current camera zoom; the idle listener below keeps that
            // zoom up to date.
            val renderer = MosClusterRenderer(activity, map, manager)
            renderer.enableClustering = enableClustering == true
            renderer.zoom = map.cameraPosition.zoom
            manager.renderer = renderer
            clusterManager = manager
            clusterRenderer = renderer

            // Marker clicks go to onMarkerClicked, whose return value decides whether the map's
            // default handling, such as opening the info window, follows.
            manager.setOnClusterItemClickListener { item -> onMarkerClicked(item) }
            manager.setOnClusterItemInfoWindowClickListener { item ->
                // With the info-only reaction the actions run from the info window.
                if (clickReaction == MapLayer.CLICK_REACTION_INFO)
                    items[item]?.actions?.let { actionCallback?.invoke(it) }
            }
            // The map hands its marker and info-window clicks to the cluster manager, which passes
            // them on to the two item listeners above.
            map.setOnMarkerClickListener(manager)
            map.setOnInfoWindowClickListener(manager)
        }

        // Lets onCameraIdle tell a gesture from a move made by code.
        map.setOnCameraMoveStartedListener { reason -> lastMoveReason = reason }
        map.setOnCameraIdleListener {
            // The renderer gets the new zoom before clusterManager.onCameraIdle starts
            // reclustering.
            clusterRenderer?.zoom = map.cameraPosition.zoom
            clusterManager?.onCameraIdle()
            onCameraIdle(map)
        }

        // Settings come before any camera move, so padding is in place when the fits below compute
        // their bounds.
        applyInfoWindowAdapter()
        map.isTrafficEnabled = showTraffic
        applyMapStyle()
        applyPadding()

        // The camera moves to the initial position only when latitude and longitude are both set.
        initialLatitude?.also { lat ->
            initialLongitude?.also { lng ->
                try {
                    val position = LatLng(lat, lng)
                    map.moveCamera(
                        initialZoom?.let { CameraUpdateFactory.newLatLngZoom(position, it.toFloat()) }
                            ?: CameraUpdateFactory.newLatLng(position)
                    )
                    // This counts as the first placement, so the autoZoom calls in applyMarkers
                    // and applyLocation below leave the camera here unless zoomOnUpdate is true.
                    hasZoomed = true
                } catch (e: Exception) {
                    Logger.e(e, "Error moving camera")
                }
            }
        }

        // The route and markers come first; applyMarkers also draws the marker route and runs
        // autoZoom, and applyLocation runs it again. The explicit rect, scroll and zoom requests
        // follow, so their camera moves land after the automatic fit.
        applyRoute()
        applyMarkers()
        applyLocation()
        applyCurrentRect()
        applyScrollTo()
        applyZoomToMarkers()

        mapReadyCallback?.invoke()
    }

    /**
     * Items not in the current map return false and leave the click to the map. With
     * CLICK_REACTION_INFO the marker is selected, no actions run and the info window opens. With
     * CLICK_REACTION_ACTIONS the actions run and true consumes the click. With any other reaction
     * the actions run and false lets the window open.
     */
    private fun onMarkerClicked(item: MosMapItem): Boolean {
        val marker = items[item] ?: return false
        marker.id?.let { selectionCallback?.invoke(it) }
        if (clickReaction != MapLayer.CLICK_REACTION_INFO)
            marker.actions?.let { actionCallback?.invoke(it) }
        // Returning true consumes the click, so no info window opens for the actions-only reaction.
        return clickReaction == MapLayer.CLICK_REACTION_ACTIONS
    }

    private fun onCameraIdle(map: GoogleMap) {
        val center = map.cameraPosition.target
        val bounds = map.projection.visibleRegion.latLngBounds
        // Only a gesture counts as the user's move; the reset keeps a later move made by code from
        // being taken for one.
        val fromUser = lastMoveReason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
        lastMoveReason = 0
        // The radius is the distance from the centre to the visible north-east corner; for a
        // corner 1,000 m away the rect carries 1000, and applyCurrentRect rebuilds bounds from it
        // at 45° and 225°.
        val rect = LayerMapViewModel.MapRect(
            center,
            SphericalUtil.computeDistanceBetween(center, bounds.northeast),
            fromUser
        )
        lastReportedRect = rect
        rectChangeCallback?.invoke(rect)
        // The onRectChange JSON is parsed into actions on each gesture move.
        if (fromUser) {
            onRectChange?.let { actions ->
                actionCallback?.invoke(JSON(actions).toListJSON().map { Action(it) })
            }
        }
    }

    private fun applyInfoWindowAdapter() {
        val map = googleMap ?: return
        // In actions-only mode an EmptyInfoWindowAdapter with hideWindow set replaces any given
        // adapter.
        if (clickReaction == MapLayer.CLICK_REACTION_ACTIONS) {
            map.setInfoWindowAdapter(
                EmptyInfoWindowAdapter(WeakReference(context)).apply { hideWindow = true }
            )
        } else {
            map.setInfoWindowAdapter(infoWindowAdapter ?: EmptyInfoWindowAdapter(WeakReference(context)))
        }
    }

    private fun applyMapStyle() {
        val map = googleMap ?: return
        try {
            map.setMapStyle(mapStyle?.let { MapStyleOptions(it) })
        } catch (e: Exception) {
            Logger.e(e, "Error setting map style")
        }
    }

    /**
     * Before the first layout the width and height are 0, so relative sizes resolve against 0;
     * onSizeChanged applies them again once the view has a size.
     */
    private fun applyPadding() {
        val map = googleMap ?: return
        map.setPadding(
            visiblePaddingLeft?.getSize(width)?.toInt() ?: 0,
            visiblePaddingTop?.getSize(height)?.toInt() ?: 0,
            visiblePaddingRight?.getSize(width)?.toInt() ?: 0,
            visiblePaddingBottom?.getSize(height)?.toInt() ?: 0
        )
    }

    /**
     * My-location is switched on here but not off. autoZoom runs whether or not a permission is
     * granted, because location is used as a plain point.
     */
    private fun applyLocation() {
        val map = googleMap ?: return
        if (location != null && (
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)
        ) {
            map.isMyLocationEnabled = true
        }
        autoZoom()
    }

    private fun applyRoute() {
        val map = googleMap ?: return
        routeLine?.remove()
        routeLine = route?.let { map.addPolyline(it) }
    }

    private fun visibleMarkers(): List<MapLayer.Marker> =
        layerMarkers.orEmpty().filter {
            it.hidden != true && it.latitude != null && it.longitude != null
        }

    private fun applyMarkers() {
        val manager = clusterManager ?: return
        val newItems = LinkedHashMap<MosMapItem, MapLayer.Marker>()
        visibleMarkers().forEach { marker ->
            val selected = marker.selected == true
            // A selected marker takes selectedColor when that is set and color otherwise. The last
            // argument is true only for a selected marker whose click reaction is not
            // actions-only.
            newItems[MosMapItem(
                LatLng(marker.latitude!!, marker.longitude!!),
                marker.text,
                null,
                marker.bitmap,
                (if (selected) marker.selectedColor else null) ?: marker.color,
                marker.selected,
                selected && clickReaction != MapLayer.CLICK_REACTION_ACTIONS
            )] = marker
        }
        // The new items are added in one pass, and items is swapped at the same moment, so click
        // lookups match the set that is being drawn.
        manager.clearItems()
        manager.addItems(newItems.keys)
        items = newItems
        manager.cluster()
        applyMarkerRoute()
        autoZoom()
    }

    private fun applyMarkerRoute() {
        val map = googleMap ?: return
        markerRouteLine?.remove()
        // A polyline through the visible markers in list order, in layerRouteColor; it is removed
        // when makeRouteOfMarkers is false.
        markerRouteLine = if (makeRouteOfMarkers) {
            map.addPolyline(
                PolylineOptions()
                    .addAll(visibleMarkers().map { LatLng(it.latitude!!, it.longitude!!) })
                    .color(layerRouteColor)
            )
        } else null
    }

    private fun autoZoom() {
        if (googleMap == null) return
        // Any other zoomMode leaves the camera alone.
        val include = when (zoomMode) {
            MapLayer.ZOOMED_REGION_ALL -> LayerMapViewModel.ZoomToMarkersInclude.All
            MapLayer.ZOOMED_REGION_PINS -> LayerMapViewModel.ZoomToMarkersInclude.Pins
            MapLayer.ZOOMED_REGION_USER -> LayerMapViewModel.ZoomToMarkersInclude.User
            else -> return
        }
        // After the first placement the camera follows updates only with zoomOnUpdate.
        if (hasZoomed && zoomOnUpdate != true) return
        // hasZoomed is set only after a fit succeeds. For example, with ZOOMED_REGION_PINS and no
        // visible markers nothing is fitted, so the next applyMarkers that brings markers still
        // fits to them.
        if (zoomTo(include, false)) hasZoomed = true
    }

    /**
     * Fits the camera to the pins and/or the user's location. Returns false when there is nothing
     * to show.
     */
    private fun zoomTo(include: LayerMapViewModel.ZoomToMarkersInclude, animated: Boolean): Boolean {
        val map = googleMap ?: return false
        val points = ArrayList<LatLng>()
        // Pins leaves out the location, User leaves out the pins, and All keeps both.
        if (include != LayerMapViewModel.ZoomToMarkersInclude.User)
            visibleMarkers().forEach { points.add(LatLng(it.latitude!!, it.longitude!!)) }
        if (include != LayerMapViewModel.ZoomToMarkersInclude.Pins)
            location?.let { points.add(it) }
        val builder = SafeLatLngBuilder(LatLngBounds.Builder())
        points.forEach { builder.include(it) }
        val radius = zoomedRadius
        // A single point with a radius gets a box: with radius 500, corners 500 m away at 45° and
        // 225° make a box about 707 m on a side around the point.
        if (points.size == 1 && radius != null) {
            builder.include(SphericalUtil.computeOffset(points[0], radius, 45.0))
            builder.include(SphericalUtil.computeOffset(points[0], radius, 225.0))
        }
        // When the builder yields no bounds there is nothing to show, the camera stays put and
        // false is returned.
        val bounds = builder.build() ?: return false
        // A single point without a radius is centred at the current zoom; any other case fits the
        // bounds with no extra padding beyond the map's own.
        val update = if (points.size == 1 && radius == null)
            CameraUpdateFactory.newLatLng(points[0])
        else
            CameraUpdateFactory.newLatLngBounds(bounds, 0)
        // newLatLngBounds can throw while the map has not been laid out; the failure is logged and
        // reported as false.
        try {
            if (animated) map.animateCamera(update) else map.moveCamera(update)
        } catch (e: Exception) {
            Logger.e(e, "Error moving camera")
            return false
        }
        return true
    }

    private fun applyCurrentRect() {
        val map = googleMap ?: return
        val rect = currentRect ?: return
        // Rects this view reported itself, or already applied, leave the camera where it is.
        if (rect == lastReportedRect || rect == appliedRect) return
        // Recorded before the move, so a rect whose move fails is not tried again.
        appliedRect = rect
        try {
            map.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    LatLngBounds.Builder()
                        .include(SphericalUtil.computeOffset(rect.center, rect.radius, 45.0))
                        .include(SphericalUtil.computeOffset(rect.center, rect.radius, 225.0))
                        .build(),
                    0
                )
            )
        } catch (e: Exception) {
            Logger.e(e, "Error moving camera")
        }
    }

    /**
     * An equal target pushed again is skipped; moving back to the same spot needs the value to
     * change in between.
     */
    private fun applyScrollTo() {
        val map = googleMap ?: return
        val position = scrollTo ?: return
        // The binding pushes the same target again on every rebind; it is applied only once.
        if (position == appliedScrollTo) return
        appliedScrollTo = position
        map.animateCamera(CameraUpdateFactory.newLatLng(position))
    }

    private fun applyZoomToMarkers() {
        if (googleMap == null) return
        val request = zoomToMarkers ?: return
        // A request equal to the last applied one is ignored, so each new fit needs a request that
        // is not equal to it.
        if (request == appliedZoomToMarkers) return
        appliedZoomToMarkers = request
        zoomTo(request.include, request.animated)
    }
}
