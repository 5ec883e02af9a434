/*
 * Combines a Google map with a sticky-header list and a row of filter toggle buttons inside one
 * CoordinatorLayout. When gestures are disabled, setDisableGestures puts a lite-mode map fragment
 * into a placeholder; otherwise it uses the existing map fragment. Both paths end in onMap, which
 * builds the cluster manager and camera listeners and, once the map has loaded, starts location
 * updates. The host talks to the view through the public function properties and setters.
 * setFilteredEntries sets which entries should be on the map, and updateMarkers brings the cluster
 * manager in line with that set. Values such as initialLatitude/Longitude/Zoom and mapStyle are
 * only read inside onMap, so they must be set before the map arrives.
 */
package de.syreren.views.layer.views

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.maps.android.clustering.ClusterManager
import com.orhanobut.logger.Logger

import de.syreren.BaseActivity
import de.syreren.R
import de.syreren.custom.NoScrollStickyLayoutManager
import de.syreren.utils.ImageHelper
import de.syreren.utils.ImageHelper.setImage
import de.syreren.views.layer.mapList.ClusterRenderer
import de.syreren.views.layer.mapList.Filter
import de.syreren.views.layer.mapList.FixedMapFragment
import de.syreren.views.layer.mapList.MapListAdapter
import de.syreren.views.layer.mapList.MapListEntry

import kotlinx.coroutines.launch

class LayerMapListView: CoordinatorLayout {

    /**
     * Receives the visible bounds and camera target on every camera move and idle, and holds the
     * active and last-clicked entries for marker highlighting; every write uses ?. so a null state
     * just skips them.
     */
    var state: MapListState? = null

    /**
     * Called instead of starting location updates when fine and coarse location are not both
     * granted.
     */
    var askPermission: (() -> Unit)? = null
    /**
     * Gets each location update, unless mainEntry is set.
     */
    var calculateDistance: ((Location) -> Unit)? = null
    /**
     * Called after a filter button toggles its filter, once the buttons have been restyled.
     */
    var filterWithFilters: (() -> Unit)? = null
    /**
     * Called on every camera move and every camera idle, so it runs many times while the map is
     * being dragged.
     */
    var filterMarkers: (() -> Unit)? = null
    /**
     * Kept here so onMap can pass it to a renderer that does not exist yet; setClusterDrawable
     * also pushes it to a live renderer.
     */
    private var clusterDrawable: Drawable? = null
    private var disableClustering: Boolean = false

    /**
     * Button i in R.id.filter belongs to filters[i]; updateFilterActive relies on that index
     * match.
     */
    private var filters: List<Filter>? = null
    var mapEntryClicked: ((MapListEntry) -> Unit)? = null

    var initialLatitude: Double? = null
    var initialLongitude: Double? = null
    var initialZoom: Double? = null

    /**
     * Null until onMap runs; enablePosition does nothing while it is null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Only the most recently registered callback is kept, and it is the one onDetachedFromWindow
     * removes.
     */
    private var locationCallback: LocationCallback? = null

    /**
     * Entries currently added to clusterManager, while filteredEntries holds the set that should
     * be shown; updateMarkers applies the difference between them.
     */
    private var activeEntries: List<MapListEntry> = listOf()
    private var filteredEntries: List<MapListEntry> = listOf()

    private var clusterManager: ClusterManager<MapListEntry>? = null

    private var adapter: MapListAdapter? = null

    /**
     * Stays 0 until setActiveColorInt is called; as a color int, 0 is fully transparent.
     */
    private var activeColorInt: Int = 0

    /**
     * Chooses the lite map and NoScrollStickyLayoutManager when true, and the interactive map with
     * StickyLayoutManager when false.
     */
    private var disableGestures: Boolean = false

    /**
     * Passed to MapStyleOptions, so it must be map style JSON.
     */
    var mapStyle: String? = null

    /**
     * While non-null, location updates are not forwarded to calculateDistance.
     */
    var mainEntry: MapListEntry? = null

    var dividerBackgroundColor: Any? = null
    var dividerForegroundColor: Any? = null
    var hideDivider: Any? = null
    var hideNoneVisibleMarkers: Any? = null
    var itemActions: Any? = null
    var layerRouteColor: Any? = null
    var lettersOnPins: Any? = null
    var listItemType: Any? = null
    var mainActions: Any? = null
    var mainHeadline: Any? = null
    var mainLatitude: Any? = null
    var mainLongitude: Any? = null
    var makeRouteOfMarkers: Any? = null
    var route: Any? = null
    var showTraffic: Any? = null
    var titleBarBackActions: Any? = null
    var titleBarBackground: Any? = null
    var titleBarForeground: Any? = null
    var titleBarLeftIcon: Any? = null
    var titleBarLeftText: Any? = null
    var titleBarNextActions: Any? = null
    var titleBarRightIcon: Any? = null
    var titleBarRightText: Any? = null
    var titleBarShowBack: Any? = null
    var titleBarShowNext: Any? = null
    var zoomToPoisCount: Any? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Location updates end with the view; enablePosition starts them once the map has loaded. */
    override fun onDetachedFromWindow() {
        locationCallback?.let { LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(it) }
        // Clearing the field means a later detach makes no second removal call.
        locationCallback = null
        super.onDetachedFromWindow()
    }

    /**
     * Climbs to the outermost ViewParent, the one whose own parent is null. If that parent is a
     * ViewGroup, any R.id.map_list_map view found under it is taken out of its parent. If this
     * view has no parent, the loop stops at once and nothing is removed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        var parent : ViewParent? = parent
        var isLooping = true

        while (isLooping) {
            if ((parent?.parent) != null) {
                parent = parent?.parent
            } else {
                isLooping = false
            }
        }

        (parent as? ViewGroup)?.apply {
            findViewById<View>(R.id.map_list_map)?.also {
                (it.parent as? ViewGroup)?.apply {
                    removeView(it)
                }
            }
        }
    }

    /**
     * Needs an adapter that implements StickyHeaderHandler, because the plain cast throws
     * otherwise. It is called from both setAdapter and setDisableGestures, so the manager matches
     * the mode no matter which of the two runs last.
     */
    private fun updateLayoutManager() {
        if (adapter == null) return
        val list = findViewById<View>(R.id.list) as? RecyclerView
        if (disableGestures) {
            list?.layoutManager = NoScrollStickyLayoutManager(context, adapter as StickyHeaderHandler)
        } else {
            list?.layoutManager = StickyLayoutManager(context, adapter as StickyHeaderHandler)
            (list?.layoutManager as StickyLayoutManager).elevateHeaders(true)
        }
    }

    /**
     * Only a FragmentActivity context gets a cluster manager and listeners; with any other context
     * the map is stored and nothing else happens. The renderer takes disableClustering and
     * clusterDrawable as they stand at this moment.
     */
    private fun onMap(map: GoogleMap) {
        Logger.e("On Map")
        googleMap = map

        (context as? FragmentActivity)?.also {
            val manager = ClusterManager<MapListEntry>(it, map)
            clusterManager = manager
            val clusterRenderer = ClusterRenderer(it, map, manager)
            manager.renderer = clusterRenderer
            clusterRenderer.disableClustering = this.disableClustering
            clusterDrawable?.also { drawable ->
                clusterRenderer.setClusterDrawable(drawable)
            }
            // Switches the highlight from the last clicked entry to this one: the old entry gets
            // its inactive image and marker, the new one its active marker. Clicking the same
            // entry twice resets it and then marks it active again, so it ends active.
            manager.setOnClusterItemClickListener { item ->
                val lastEntry = state?.lastEntry
                lastEntry?.active = false
                lastEntry?.data?.iconBitmap?.set(lastEntry.inactiveImage)

                item.active = true
                state?.activeEntry = item

                // getMarker failures for the previous entry are swallowed so the new entry still
                // gets highlighted.
                lastEntry?.also { entry ->
                    try {
                        clusterRenderer.getMarker(entry)?.setIcon(entry.inactiveMarker)
                    } catch (_: Exception) { }
                }

                val marker = clusterRenderer.getMarker(item)
                marker?.setIcon(item.activeMarker)

                state?.lastEntry = item

                // Returning true marks the click as handled, so the map skips its default marker
                // handling; the lite map then opens the info window itself. Returning false leaves
                // the default handling to the map.
                if (disableGestures) {
                    clusterRenderer.getMarker(item)?.showInfoWindow()
                    true
                } else {
                    false
                }
            }
            // The map's info window click goes to manager.onInfoWindowClick, which ends here with
            // the clicked entry handed to mapEntryClicked.
            manager.setOnClusterItemInfoWindowClickListener {
                this.mapEntryClicked?.invoke(it)
            }
            // The cluster manager's marker manager supplies the info windows for all its markers.
            map.setInfoWindowAdapter(manager.markerManager)
            map.setOnInfoWindowClickListener {
                manager.onInfoWindowClick(it)
            }
            // Location only starts once the map has loaded, so googleMap is already set when
            // enablePosition checks it.
            map.setOnMapLoadedCallback {
                enablePosition()
            }
            map.uiSettings.isZoomControlsEnabled = true

            // The camera moves only when latitude, longitude and zoom are all non-null; for
            // example 52.5, 13.4, 12.0 gives newLatLngZoom(LatLng(52.5, 13.4), 12f).
            initialLatitude?.also { lat ->
                initialLongitude?.also { lng ->
                    initialZoom?.also { zoom ->
                        try {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                LatLng(lat, lng),
                                zoom.toFloat()))
                        } catch (e: Exception) {
                            Logger.e(e, "Error moving camera")
                        }
                    }
                }
            }

            mapStyle?.also { style ->
                map.setMapStyle(MapStyleOptions(style))
            }

            // On idle the manager re-clusters before filterMarkers runs, and the state then gets
            // the final bounds and target.
            map.setOnCameraIdleListener {
                manager.onCameraIdle()
                filterMarkers?.invoke()

                state?.bounds = map.projection.visibleRegion.latLngBounds
                state?.target = map.cameraPosition.target
            }

            map.setOnCameraMoveListener {
                filterMarkers?.invoke()

                state?.bounds = map.projection.visibleRegion.latLngBounds
                state?.target = map.cameraPosition.target
            }

            // Marker clicks go through the manager so the cluster item click listener above runs.
            map.setOnMarkerClickListener {
                manager.onMarkerClick(it)
            }

            // Records the starting bounds and target so state has values before any camera event.
            state?.bounds = map.projection.visibleRegion.latLngBounds
            state?.target = map.cameraPosition.target

            // Adds entries that were set through setFilteredEntries before the map existed.
            updateMarkers()
        }
    }

    private fun replacePlaceholder() {
        // Lite mode draws a static map image, used here for the gesture-free layout.
        val options = GoogleMapOptions().apply {
            liteMode(true)
        }
        // The fragment commit is asynchronous; getMapAsync delivers the map once the fragment is
        // ready. Each call makes a new fragment, and so a new onMap run and a new cluster manager.
        val mapFragment = SupportMapFragment.newInstance(options)
        (context as? FragmentActivity)?.supportFragmentManager?.beginTransaction()?.replace(
            findViewById<View>(R.id.map_list_map_placeholder).id,
            mapFragment
        )?.commit()
        mapFragment.getMapAsync {
            onMap(it)
            // Stops the lite map view from taking clicks.
            mapFragment.view?.isClickable = false
        }
    }

    /**
     * Uses the map fragment already present under R.id.map_list_map; without it, onMap never runs
     * for the interactive mode.
     */
    private fun initMap() {
        ((context as? FragmentActivity)?.supportFragmentManager?.findFragmentById(
            R.id.map_list_map))?.also { fragment ->
            (fragment as? SupportMapFragment)?.getMapAsync { map ->
                onMap(map)
            }
            (fragment as? FixedMapFragment)?.setOnTouchDown {
                // Touch down and touch up both ask the ancestors not to intercept touch events, so
                // the map receives its gestures.
                requestDisallowInterceptTouchEvent(true)
            }
            (fragment as? FixedMapFragment)?.setOnTouchUp {
                requestDisallowInterceptTouchEvent(true)
            }
        }
    }

    private fun enablePosition() {
        if (googleMap == null) return
        context?.also {
            // Both fine and coarse permission must be granted; if either is missing, the host's
            // askPermission is called instead.
            if (ActivityCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED) {
                val client = LocationServices.getFusedLocationProviderClient(it)
                // Asks for updates about every 10000 ms (10 s), delivered on the main looper so
                // the callbacks can use the view.
                val request = LocationRequest.Builder(10000L).build()
                val callback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        super.onLocationResult(locationResult)
                        // When a main entry is set, distances are not recalculated from the device
                        // position.
                        if (mainEntry != null) return
                        locationResult.lastLocation?.let { calculateDistance?.invoke(it) }
                    }
                }
                locationCallback = callback
                client.requestLocationUpdates(request, callback, Looper.getMainLooper())
                client.lastLocation.addOnSuccessListener { }
                // Shows the device location layer on the map; this only happens after the
                // permission check above.
                googleMap?.isMyLocationEnabled = true
            } else {
                askPermission?.invoke()
            }
        }
    }

    /**
     * Rebuilds every filter button from filters. It needs a BaseActivity context with a non-null
     * systemHelper; without one, the layout stays empty after removeAllViews.
     */
    private fun updateFilters() {
        val filterLayout = findViewById<LinearLayout>(R.id.filter)
        filterLayout.removeAllViews()
        filters?.also { list ->
            (context as? BaseActivity)?.systemHelper?.also {
                // i is the button's position and picks its shape: the first active button has
                // rounded left corners, the last rounded right corners, and the middle ones are
                // flat.
                var i = 0
                list.forEach { filter ->
                    val imageView = AppCompatImageView(context)
                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    // Padding is in pixels, 12 on each side.
                    imageView.setPadding(12, 12, 12, 12)
                    if (filter.active) {
                        if (i == 0) {
                            val gd = GradientDrawable()
                            gd.setColor(activeColorInt)
                            // cornerRadii takes (x, y) pairs in the order top-left, top-right,
                            // bottom-right, bottom-left, so this rounds only the left side by 8
                            // px. With a single filter only this first-button branch runs.
                            gd.cornerRadii = floatArrayOf(
                                8f, 8f,
                                0f, 0f,
                                0f, 0f,
                                8f, 8f)
                            imageView.background = gd
                        } else if (i == list.size - 1) {
                            val gd = GradientDrawable()
                            gd.setColor(activeColorInt)
                            // Rounds only the top-right and bottom-right corners, to match the 8
                            // px radius of the bar's border from setActiveColorInt.
                            gd.cornerRadii = floatArrayOf(
                                0f, 0f,
                                8f, 8f,
                                8f, 8f,
                                0f, 0f)
                            imageView.background = gd
                        } else {
                            imageView.setBackgroundColor(activeColorInt)
                        }
                        filter.activeImage?.also { image ->
                            ImageHelper.setImage(
                                imageView,
                                image,
                                context as BaseActivity,
                                it,
                                null,
                                null
                                )
                        }
                        // The image not shown now is preloaded on the activity's coroutine scope,
                        // ready for when the button is toggled.
                        filter.inactiveImage?.also { image ->
                            (context as BaseActivity).coroutineScope.launch {
                                ImageHelper.preloadImage(
                                    image,
                                    context as BaseActivity,
                                    null
                                )
                            }
                        }
                    } else {
                        imageView.setBackgroundColor(
                            Color.TRANSPARENT)
                        filter.inactiveImage?.also { image ->
                            ImageHelper.setImage(
                                imageView,
                                image,
                                context as BaseActivity,
                                it,
                                null,
                                null
                                )
                        }
                        filter.activeImage?.also { image ->
                            (context as BaseActivity).coroutineScope.launch {
                                ImageHelper.preloadImage(
                                    image,
                                    context as BaseActivity,
                                    null
                                )
                            }
                        }
                    }
                    i += 1
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    // Width WRAP_CONTENT with weight 1 makes all buttons share the leftover width
                    // equally.
                    layoutParams.weight = 1f
                    filterLayout.addView(imageView, layoutParams)
                    // Toggles the filter, restyles all buttons in place, then tells the host to
                    // re-filter.
                    imageView.setOnClickListener {
                        filter.active = !filter.active
                        updateFilterActive()
                        filterWithFilters?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Restyles the existing buttons by index without rebuilding them; children past the end of
     * filters are left as they are.
     */
    private fun updateFilterActive() {
        val filterLayout = findViewById<View>(R.id.filter) as LinearLayout
        (context as? BaseActivity)?.systemHelper?.also { service ->
            val count = filterLayout.childCount
            // The check guards the do-while, which would otherwise call getChildAt(0) on an empty
            // layout.
            if (count > 0) {
                var i = 0
                do {
                    val imageView = filterLayout.getChildAt(i) as ImageView
                    filters?.getOrNull(i)?.also { filter ->
                        if (!filter.active) {
                            imageView.setBackgroundColor(
                                Color.TRANSPARENT)
                            filter.inactiveImage?.also { image ->
                                ImageHelper.setImage(
                                    imageView,
                                    image,
                                    context as BaseActivity,
                                    service,
                                    null,
                                    null
                                    )
                            }
                        } else {
                            imageView.setBackgroundColor(activeColorInt)
                            filter.activeImage?.also { image ->
                                ImageHelper.setImage(
                                    imageView,
                                    image,
                                    context as BaseActivity,
                                    service,
                                    null,
                                    null
                                    )
                            }
                        }
                    }
                    i += 1
                } while (i < count)
            }
        }
    }

    /**
     * Applies the difference between the markers on the map and the wanted set. Example: active
     * [A, B] and filtered [B, C] removes A, adds C, leaves B as it is, and stores [B, C]. With no
     * cluster manager yet it returns, and filteredEntries waits for onMap.
     */
    private fun updateMarkers() {
        val mgr = clusterManager ?: return

        // contains uses MapListEntry equality, so entries that are equal but are different objects
        // count as already present.
        activeEntries.forEach { entry ->
            if (filteredEntries.contains(entry)) return@forEach

            mgr.removeItem(entry)
        }

        filteredEntries.forEach { entry ->
            if (activeEntries.contains(entry)) return@forEach

            mgr.addItem(entry)
        }

        activeEntries = filteredEntries

        // cluster() redraws after the adds and removals; without it the changes do not appear on
        // the map.
        mgr.cluster()
    }

    /// Public methods

    fun setDisableGestures(newValue: Boolean) {
        // Must be called before the view is attached for the lite map to appear. In gesture-free
        // mode the placeholder is filled only by a later attach event, not at once.
        disableGestures = newValue
        if (disableGestures) {
            findViewById<View>(R.id.map_list_map).visibility = View.GONE
            findViewById<View>(R.id.app_bar)?.also { collapsingToolbar ->
                val params = AppBarLayout.Behavior()
                // A drag callback that always returns false stops the app bar from being dragged
                // to collapse or expand.
                params.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                        return false
                    }
                })
                ((collapsingToolbar.layoutParams as? CoordinatorLayout.LayoutParams))?.behavior = params
            }
            // Stops the list from driving the collapsing app bar through nested scrolling.
            findViewById<View>(R.id.list).isNestedScrollingEnabled = false

            fun onVisible() {
                replacePlaceholder()
            }
            // Each attach of this view runs replacePlaceholder again.
            this.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    onVisible()
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        } else {
            // The interactive mode hides the placeholder and uses the fragment already in
            // R.id.map_list_map.
            findViewById<View>(R.id.map_list_map_placeholder).visibility = View.GONE
            initMap()
        }

        // Swaps in the layout manager that fits the new mode, if an adapter is set.
        updateLayoutManager()
    }

    fun setActiveColorInt(newValue: Int) {
        // Must be set before the filters are drawn, since updateFilters reads it; that is why the
        // buttons are rebuilt below.
        activeColorInt = newValue
        val gd = GradientDrawable()
        // The filter bar gets a white fill with a 5 px border in the active color and 8 px
        // corners.
        gd.setStroke(5, newValue)
        gd.cornerRadius = 8f
        gd.setColor(Color.WHITE)
        findViewById<View>(R.id.filter).background = gd
        updateFilters()
    }

    fun setAdapter(newValue: MapListAdapter?) {
        // A null adapter is stored, but the list keeps whatever adapter it had before.
        adapter = newValue

        if (adapter == null) return

        (findViewById<View>(R.id.list) as? RecyclerView)?.adapter = adapter

        updateLayoutManager()
    }

    fun setTitleBarTitle(newValue: String?) {
        // Only changes the app bar elevation: 0 when a title is given, 10 px when it is null.
        findViewById<View>(R.id.app_bar).elevation = if (newValue != null) { 0f } else { 10f }
    }

    fun setFilters(newValue: List<Filter>?) {
        filters = newValue

        // Shows the collapsing area only when there is at least one filter; null and empty lists
        // both hide it.
        findViewById<View>(R.id.collapsing_layout)?.visibility = if ((filters?.count() ?: 0) > 0) { View.VISIBLE } else { View.GONE }

        updateFilters()
    }

    fun setDataReady(newValue: Boolean) {
        // true hides the progress view, false shows it.
        findViewById<View>(R.id.progress).visibility = if (newValue) { View.GONE } else { View.VISIBLE }
    }

    fun setDisableClustering(newValue: Boolean) {
        // Also applied to the live renderer if one exists; otherwise onMap applies it later.
        disableClustering = newValue
        (clusterManager?.renderer as? ClusterRenderer)?.disableClustering = newValue
    }

    fun setClusterDrawable(newValue: Drawable?) {
        clusterDrawable = newValue
        // A null drawable is stored but does not clear the drawable a live renderer already has.
        clusterDrawable?.also { drawable ->
            (clusterManager?.renderer as? ClusterRenderer)?.setClusterDrawable(drawable)
        }
    }

    fun setFilteredEntries(newValue: List<MapListEntry>?) {
        // Null counts as an empty list, so updateMarkers then removes every marker.
        filteredEntries = newValue ?: listOf()
        updateMarkers()
    }
}
