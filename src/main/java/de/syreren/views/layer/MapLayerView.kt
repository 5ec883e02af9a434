/*
 * Configures a Google Map view model from a MapLayer, fills it with markers and an optional route
 * from live database queries, tracks the device location, and reports the visible map rect to
 * other layer views. Construction wires the model's callbacks and starts an async init, and update
 * runs init again only when the layer changes. init copies layer settings into fields and the
 * model, then getFromTable registers LiveData whose observers feed loadMarkers and renderRoute.
 * Location works in a chain: map ready leads to checkPermission, which leads to initMap or a
 * permission request, and onResume and onPause start and stop updates. getField records callers as
 * weak listeners, and they are re-checked whenever the map rect changes.
 */
package de.syreren.views.layer

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import com.orhanobut.logger.Logger

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerMapBinding
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.MapLayer
import de.syreren.utils.ImageHelper
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.smartFilter.Filter
import de.syreren.views.layer.views.LayerMapViewModel

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The view also serves as the map's InfoWindowAdapter; the init block hands itself to the model
 * for that.
 */
@Suppress("unused")
class MapLayerView(context: LayerContext, layer: MapLayer) :
    LayerView(context, layer),
    GoogleMap.InfoWindowAdapter {
    /**
     * Holds all map state bound into the inflated layout; every callback and query result writes
     * into it.
     */
    internal val model = LayerMapViewModel()

    /**
     * Returns the Deferred started at the end of the class, which is null when there was no
     * activity or coroutine scope at construction.
     */
    override val initJob: Deferred<Unit>?
        get() {
            return internalInitJob
        }

    init {
        // Each listener group that has entries is notified in its own coroutine, and the new rect
        // is then stored so getField reads it.
        model.rectChangeCallback.set { rect ->
            if (latitudeListener.isNotEmpty())
                activity.get()?.coroutineScope?.launch {
                    notifyLatitudeListeners()
                }
            if (longitudeListener.isNotEmpty())
                activity.get()?.coroutineScope?.launch {
                    notifyLongitudeListeners()
                }
            if (radiusListener.isNotEmpty())
                activity.get()?.coroutineScope?.launch {
                    notifyRadiusListeners()
                }
            model.currentRect.set(rect)
        }
        // Reaching map ready is what starts the permission check and, from there, location
        // tracking.
        model.mapReadyCallback.set {
            activity.get()?.coroutineScope?.launch {
                checkPermission()
            }
        }
        // Marker actions and selections run on the application's eventsScope, not the activity
        // scope, and are dropped when the application is not a Mos.
        model.actionCallback.set { actionList ->
            (activity.get()?.application as? Mos)?.eventsScope?.launch {
                handleMapActions(actionList)
            }
        }
        model.selectionCallback.set { selection ->
            (activity.get()?.application as? Mos)?.eventsScope?.launch {
                selectMarker(selection)
            }
        }
        model.infoWindowAdapter.set(this)
        // A filter or search change queries the table again, so the markers follow the filter
        // state.
        model.filter.getContent.set {
            activity.get()?.coroutineScope?.launch {
                getFromTable()
            }
        }
    }

    /**
     * Chosen by getBestProvider; it stays null when no enabled provider matches the criteria.
     */
    private var provider: String? = null
    private var locationManager: LocationManager? = null

    internal var itemActions: List<JSON>? = null

    /**
     * True only between onResume and onPause; initMap registers location updates only while this
     * is set, so a grant that arrives while paused waits for the next onResume.
     */
    private var innerActive = false

    /**
     * Each list is replaced by a copy rather than changed in place, and it is emptied on every
     * init. Weak references keep registration from holding caller views alive.
     */
    internal var latitudeListener: List<WeakReference<LayerView>> = listOf()
    internal var longitudeListener: List<WeakReference<LayerView>> = listOf()
    internal var radiusListener: List<WeakReference<LayerView>> = listOf()

    override val childModel: LayerMapViewModel get() {
        return model
    }

    private suspend fun notifyLatitudeListeners() = notifyListeners(latitudeListener)
    private suspend fun notifyLongitudeListeners() = notifyListeners(longitudeListener)
    private suspend fun notifyRadiusListeners() = notifyListeners(radiusListener)

    // Views that read a map field through getField load again with the changed rect.
    private suspend fun notifyListeners(listeners: List<WeakReference<LayerView>>) {
        listeners.forEach { reference ->
            reference.get()?.let { view -> view.checkState() }
        }
    }

    private var table: String? = null
    private var query: String? = null
    /**
     * Used as the marker query's parameters when present; otherwise getFromTable builds them from
     * the filter and search state.
     */
    private var queryParams: List<String>? = null

    internal var markerIcon: String? = null
    internal var selectedMarkerIcon: String? = null
    internal var markerColor: String? = null
    internal var selectedMarkerColor: String? = null

    internal var iconField: String? = null
    internal var selectedIconField: String? = null
    internal var colorField: String? = null
    internal var selectedColorField: String? = null
    internal var hideField: String? = null
    internal var titleField: String? = null
    internal var idField: String? = null
    internal var latitudeField: String? = null
    internal var longitudeField: String? = null
    internal var selectedField: String? = null
    internal var showNode: String? = null

    private var routeTable: String? = null
    private var routeQuery: String? = null
    private var routeQueryParams: List<String>? = null

    /**
     * These name the columns read from route rows; init resets them to these defaults when the
     * layer gives none.
     */
    internal var routeLatField: String = "lat"
    internal var routeLonField: String = "lon"

    /**
     * Bumped on each zoomToMarkers action so that repeated requests with equal options still
     * produce a distinct value; the first request gets 0.
     */
    private var iteration: Int = 0

    override val innerView: View get() {
        // When no activity is alive, a plain empty View is returned instead of the map layout.
        val activity = activity.get() ?: return View(activity.get())
        // drawerLayout is passed only as the parent for layout params; false keeps the view
        // detached so the caller can attach it.
        val binding = DataBindingUtil.inflate<LayerMapBinding>(
            activity.layoutInflater,
            R.layout.layer_map,
            activity.drawerLayout,
            false
        )
        binding.data = model
        // A lifecycle owner is needed for the binding to observe the model's LiveData.
        binding.lifecycleOwner = activity
        return binding.root
    }

    /**
     * Applies a MapLayer to this view. It resets listeners, copies settings into fields and the
     * model, and calls getFromTable last, once the query fields are set.
     */
    private suspend fun init(layer: MapLayer) {
        val activity = activity.get()

        latitudeListener = listOf()
        longitudeListener = listOf()
        radiusListener = listOf()

        // With iconType 0, setMarkers draws each icon inside a tinted pin background; any other
        // value uses the icon bitmap as it is.
        imageInPin = layer.iconType == 0

        // Runs in its own coroutine, so marker bitmaps may still be loading while the rest of init
        // continues.
        activity?.coroutineScope?.launch { setMarkers(layer.markers) }

        // Each of these model values falls back to its default when the layer leaves it null.
        model.clickReaction.set(layer.clickReaction ?: 1)

        markerColor = layer.markerColor
        selectedMarkerColor = layer.selectedMarkerColor

        markerIcon = layer.markerIcon
        selectedMarkerIcon = layer.selectedMarkerIcon

        model.navigationMode.set(layer.transportType ?: 2)
        model.zoomMode.set(layer.zoomedRegion ?: 0)

        table = layer.table
        query = layer.query
        queryParams = layer.queryParams

        val valueMap = layer.valueMap
        idField = valueMap.id
        latitudeField = valueMap.latitude
        longitudeField = valueMap.longitude
        titleField = valueMap.title

        colorField = valueMap.color
        selectedColorField = valueMap.selectedColor
        hideField = valueMap.hideMarker
        iconField = valueMap.icon
        selectedIconField = valueMap.selectedIcon

        selectedField = valueMap.selected

        showNode = layer.showNode

        itemActions = layer.itemActions

        routeTable = layer.routeTable
        routeQuery = layer.routeQuery
        routeQueryParams = layer.routeQueryParams

        routeLatField = layer.routeLatField ?: "lat"
        routeLonField = layer.routeLonField ?: "lon"

        //Search
        val hideFilters = layer.hideFilters == true
        model.filterVisibility.set(
            if (hideFilters) View.GONE else View.VISIBLE
        )
        searchType = layer.searchType ?: 1
        filterType = layer.filterType ?: 1
        model.mosView.set(mosView)
        model.filter.filterType.set(layer.filterOptions.filterType ?: 1)
        model.filter.filterStyle.set(layer.filterOptions.filterStyle ?: 0)

        val language = activity?.let { SystemHelper.getLanguage(it, true) } ?: ""
        val translationStore = (activity?.application as? Mos)
            ?.backendService?.translationStore

        // Display and no-data texts are translated when a translation store exists, and colours
        // fall back to the given hex defaults when missing or unparsable. A layer without filters
        // yields null.
        val filterList = layer.filters?.map {
            Filter(
                translationStore?.replaceInString(it.display ?: "", language) ?: it.display
                , it.filter
                , it.filterQuery
                , it.unreadQuery
                , it.showNode
                , translationStore?.replaceInString(it.noDataText ?: "", language) ?: it.noDataText
                , SystemHelper.parseColor(activity, it.primaryColor, "#0094D4")
                , SystemHelper.parseColor(activity, it.secondaryColor, "#FFFFFF")
                , it.initiallySelected
                , it.isSingleFilter
                , 0
                , backgroundColor = it.backgroundColor
                , fontColor = it.fontColor
            )
        }
        model.filter.filters.set(
            filterList
        )
        // The filter state gets the same list, and updateQuery rebuilds its query before
        // getFromTable reads state.query below.
        model.filter.state.filters = filterList
        model.filter.state.updateQuery()

        model.filter.styles.set(layer.styles)
        // Style conditions start empty on every init.
        model.filter.styleConditions.set(LinkedHashMap())
        model.filter.hideFilters.set(hideFilters)

        model.filter.searchEnabled.set(layer.searchEnabled == true)
        model.filter.searchHint.set(layer.searchHint)
        model.filter.instantSearch.set(layer.instantSearch == true)
        model.filter.minSearchCharacters.set(layer.minSearchCharacters ?: 0)
        model.filter.mosView.set(mosView)

        searchSetting = layer.searchSetting
        filterSetting = layer.filterSetting

        // Defaults to black, and is kept in the model so renderRoute can reuse it for queried
        // routes.
        val routeColor = SystemHelper.parseColor(activity, layer.routeColor, "#000000")
        model.layerRouteColor.set(routeColor)

        // A fixed route from the layer's points, or null when there are none; rows from the route
        // query replace it when they arrive.
        model.route.set(layer.route?.let { r ->
            PolylineOptions()
                .color(routeColor)
                .also {
                    r.forEach { p ->
                        it.add(
                            LatLng(p.latitude, p.longitude)
                        )
                    }
                }
        })
        model.makeRouteOfMarkers.set(layer.makeRouteOfMarkers == true)

        model.showTraffic.set(layer.showTraffic == true)

        model.initialLatitude.set(layer.initialLatitude)
        model.initialLongitude.set(layer.initialLongitude)
        model.initialZoom.set(layer.initialZoom)

        model.mapStyle.set(layer.mapStyle)

        // systemHelper may be null here, and UnitSize receives it as it is.
        val systemHelper = activity?.systemHelper
        model.visiblePaddingLeft.set(UnitSize(layer.visiblePaddingLeft, systemHelper))
        model.visiblePaddingBottom.set(UnitSize(layer.visiblePaddingBottom, systemHelper))
        model.visiblePaddingRight.set(UnitSize(layer.visiblePaddingRight, systemHelper))
        model.visiblePaddingTop.set(UnitSize(layer.visiblePaddingTop, systemHelper))

        model.onRectChange.set(layer.onRectChange)

        model.zoomOnUpdate.set(layer.zoomOnUpdate)

        model.zoomedRadius.set(layer.zoomedRadius)

        model.enableClustering.set(layer.enableClustering == true)

        // Registers the live queries only after every field above is set, because it reads them.
        getFromTable()
    }

    private var imageInPin = false

    /**
     * Builds marker copies that carry ready-made bitmap descriptors. A null list clears the
     * markers. When the activity is gone, or no marker has a non-blank plain icon, the list is
     * stored unchanged; selectedIcon alone does not trigger loading.
     */
    internal suspend fun setMarkers(markers: List<MapLayer.Marker>?) {
        if (markers == null) {
            model.layerMarkers.set(null)
            return
        }
        // Scoped to one call and keyed by icon and colour, so for example ten markers sharing
        // "pin.png" and "#FF0000" load and draw the image once.
        val cache = HashMap<String, BitmapDescriptor>()

        val markerWithUrl = markers.firstOrNull { !it.icon.isNullOrBlank() }

        val activity = activity.get()
        val systemHelper = activity?.systemHelper
        if (markerWithUrl == null || activity == null || systemHelper == null) {
            model.layerMarkers.set(markers)
            return
        }

        // The pin background is fixed at 83 by 128 px and matches the bitmap created below.
        val placeholderBackground = if (imageInPin) ContextCompat.getDrawable(
            activity,
            R.drawable.ic_map_marker
        ) else null

        placeholderBackground?.setBounds(
            0,
            0,
            83,
            128
        )

        val language = SystemHelper.getLanguage(activity, true)
        val translationStore = (activity.application as? Mos)
            ?.backendService?.translationStore

        val newMarkers = markers.map { marker ->
            val isSelected = marker.selected == true
            // A selected marker prefers its selected icon and colour, falling back to the plain
            // ones when those are null.
            val icon = (if (isSelected) marker.selectedIcon else null) ?: marker.icon
            val color = (if (isSelected) marker.selectedColor else null) ?: marker.color
            // Markers without an effective icon are kept as the same instance, with untranslated
            // text and no bitmap.
            if (icon.isNullOrBlank()) return@map marker

            // The copy keeps the original icon and colour fields; only its bitmap reflects the
            // selected state.
            val newMarker = MapLayer.Marker(
                id = marker.id,
                latitude = marker.latitude,
                longitude = marker.longitude,
                text = translationStore?.replaceInString(marker.text ?: "", language) ?: marker.text,
                color = marker.color,
                selectedColor = marker.selectedColor,
                selected = marker.selected,
                actions = marker.actions,
                hidden = marker.hidden,
                icon = marker.icon,
                selectedIcon = marker.selectedIcon
            )

            val key = "${icon}_${color}_icon"
            if (!cache.containsKey(key)) {
                val bitmapEntry = ImageHelper.loadImage(
                    icon,
                    activity,
                    systemHelper,
                    null,
                    maxSize = 128
                )
                // Any other result, null included, leaves no cache entry, so the marker's bitmap
                // ends up null.
                if (bitmapEntry is BitmapDrawable) {
                    val bitmap = bitmapEntry.bitmap
                    if (placeholderBackground != null) {
                        val newBitMap = Bitmap.createBitmap(
                            83,
                            128,
                            Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(newBitMap)
                        // The shared placeholder is re-tinted before each draw, and Color.RED is
                        // used when the colour is null or unparsable.
                        placeholderBackground.setTint(
                            SystemHelper.parseColor(
                                activity,
                                color,
                                Color.RED
                            )
                        )
                        placeholderBackground.draw(canvas)
                        // Scales the whole icon into a 63 by 63 px square at offset 10,15 of the
                        // pin; a 128 px icon is shrunk by about 0.49.
                        canvas.drawBitmap(
                            bitmap,
                            Rect(0, 0, bitmap.width, bitmap.height),
                            Rect(10, 15, 73, 78),
                            null
                        )
                        // On failure the key stays absent, so a later marker with the same icon
                        // and colour tries again.
                        try {
                            cache[key] = BitmapDescriptorFactory.fromBitmap(newBitMap)
                        } catch (e: Exception) {
                            Logger.e(e, "Error in from bitmap")
                        }
                    } else {
                        try {
                            cache[key] = BitmapDescriptorFactory.fromBitmap(bitmap)
                        } catch (e: Exception) {
                            Logger.e(e, "Error in from bitmap")
                        }
                    }
                }
            }
            newMarker.bitmap = cache[key]
            return@map newMarker
        }
        model.layerMarkers.set(newMarkers)
    }

    private var searchType: Int = 1
    private var filterType: Int = 1

    private var filterSetting: String? = null
    private var searchSetting: String? = null

    internal suspend fun getFromTable() = getFromTableRunnable.invoke()
    /**
     * Stored as a suspend lambda; getFromTable only invokes it.
     */
    private val getFromTableRunnable: suspend () -> Unit = getFromTableRunnable@{
        val activity = activity.get() ?: return@getFromTableRunnable
        val table = table
        val query = query
        val routeTable = routeTable
        val routeQuery = routeQuery
        // The route query is registered only when both route table and route query exist, and it
        // is independent of the marker-field checks below.
        if (routeTable != null && routeQuery != null) {
            val routeLiveData = backendService.database?.registerLiveData(
                table = routeTable,
                query = routeQuery,
                params = routeQueryParams?.toTypedArray(),
                lifecycleOwner = activity
            )
            val routeObserver = Observer<List<JSON>> {
                activity.coroutineScope.launch {
                    renderRoute(it, this@MapLayerView)
                }
            }
            // LiveData must be observed on the main thread. The previous query's observers are
            // removed first so that old results stop redrawing the route.
            withContext(Dispatchers.Main) {
                lastRouteLiveData?.removeObservers(activity)
                lastRouteLiveData = routeLiveData
                routeLiveData?.observe(activity, routeObserver)
            }
        }

        // Markers need a table, a query and the latitude, longitude and title fields; if any is
        // missing, no marker query is registered.
        if (table == null) return@getFromTableRunnable
        if (query == null) return@getFromTableRunnable
        if (latitudeField == null) return@getFromTableRunnable
        if (longitudeField == null) return@getFromTableRunnable
        if (titleField == null) return@getFromTableRunnable

        // The filter state's query wins over the layer query. Without explicit queryParams, the
        // params are the filter clause and the search clause, each skipped when its type is 0 and
        // dropped when null; for example filterType 1 with searchType 0 gives one param.
        val liveDataList = backendService.database?.registerLiveData(
            table = table,
            query = model.filter.state.query ?: query,
            params = queryParams?.toTypedArray() ?: listOfNotNull(
                if (filterType != 0)
                    model.filter.state.generateFilter(filterType)
                else null,
                if (searchType != 0)
                    model.filter.state.generateSearch(searchType)
                else null
            ).toTypedArray(),
            lifecycleOwner = activity
        )
        val observer = Observer<List<JSON>> {
            activity.coroutineScope.launch {
                loadMarkers(activity, it)
            }
        }
        // Swapping observers on the main thread keeps results from an earlier filter from
        // overwriting the current markers.
        withContext(Dispatchers.Main) {
            lastLiveData?.removeObservers(activity)
            lastLiveData = liveDataList
            liveDataList?.observe(activity, observer)
        }
    }

    /**
     * Starts as the constructor's layer, so an update with an equal layer does not run init a
     * second time.
     */
    private var lastLayer: Layer = layer

    /**
     * super.update always runs. init runs only when the new layer differs by equality and is a
     * MapLayer, and lastLayer is replaced in either case.
     */
    override suspend fun update(context: LayerContext, layer: Layer) {
        val oldLayer = lastLayer
        lastLayer = layer
        super.update(context, layer)
        if (layer == oldLayer) return
        if (layer !is MapLayer) return
        init(layer)
    }

    internal fun checkPermission() {
        // Both fine and coarse location must be granted; with no activity the comparisons fail and
        // a request is made instead.
        if (activity.get()?.checkSelfPermission(
                ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            && activity.get()?.checkSelfPermission(
                ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            initMap()
        } else {
            askForPermission()
        }
    }

    private fun askForPermission() {
        // The callback is registered before the request so the result can reach it; it is weakly
        // held, and the listener field keeps it alive as long as this view.
        SystemHelper.registerPermissionRequestCallback(MosPermissions.LOCATION, WeakReference(listener))
        val activity = activity.get() ?: return
        PermissionHelper.askForPermission(
            activity,
            arrayOf(MosPermissions.LOCATION),
            activity.getString(R.string.mapPermissionQuestion)
        )
    }

    /**
     * Starts the map only when at least two results came back and the first two are both granted;
     * anything else is ignored.
     */
    private val listener: (Array<String>, IntArray) -> Unit = { _, grant ->
        if (grant.size > 1) {
            if (grant[0] == PackageManager.PERMISSION_GRANTED && grant[1] == PackageManager.PERMISSION_GRANTED) {
                activity.get()?.coroutineScope?.launch { initMap() }
            }
        }
    }

    /**
     * Looks up the location service and a provider; updates start here only when the view is
     * resumed, otherwise onResume starts them.
     */
    internal fun initMap() {
        locationManager =
            activity.get()?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        getBestProvider()
        if (innerActive) registerUpdate()
    }

    /**
     * Asks for medium accuracy and power with no altitude or bearing, and true limits the choice
     * to enabled providers.
     */
    private fun getBestProvider() {
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_MEDIUM
        criteria.isAltitudeRequired = false
        criteria.isBearingRequired = false
        criteria.powerRequirement = Criteria.POWER_MEDIUM
        provider = locationManager?.getBestProvider(criteria, true)
    }

    /**
     * Pushes locations into the model; onPause detaches the model and registerUpdate attaches it
     * again.
     */
    private val locationListener = MapLayerLocationListener(model)

    private fun registerUpdate() {
        // Does nothing until initMap has set the manager, and again after onDestroy clears it.
        locationManager?.let {
            // The provider is chosen again each time, since providers may have been enabled or
            // disabled while paused.
            getBestProvider()
            val currentProvider = provider
            if (currentProvider != null) {
                if (activity.get()?.checkSelfPermission(ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    // requestLocationUpdates without a Looper argument delivers on the calling
                    // thread's looper, so one is prepared when the thread has none.
                    if (Looper.myLooper() == null) Looper.prepare()
                    locationListener.model = model
                    // Updates arrive at most every 5000 ms and only after a move of 10 m or more.
                    it.requestLocationUpdates(
                        currentProvider,
                        5000,
                        10F,
                        locationListener
                    )
                    // The last known fix seeds the model at once instead of waiting for the first
                    // update.
                    val locationLastKnown = it.getLastKnownLocation(
                        currentProvider
                    )
                    if (locationLastKnown != null) setLocation(locationLastKnown)
                }
            }
        }
    }

    private fun setLocation(location: Location) {
        model.location.set(LatLng(location.latitude, location.longitude))
    }

    private fun setNavigationText(navigation: TextView, time: String) {
        navigation.text = time
    }

    override suspend fun onResume() {
        super.onResume()
        innerActive = true
        registerUpdate()
    }

    override suspend fun onPause() {
        super.onPause()
        innerActive = false
        // Stops updates and detaches the model so no fix is written while paused.
        locationManager?.removeUpdates(locationListener)
        locationListener.model = null
    }

    override suspend fun onDestroy() {
        super.onDestroy()
        try {
            // Removes the map fragment from the activity; any failure here is ignored so that
            // teardown continues.
            val fr = activity.get()?.supportFragmentManager?.findFragmentById(R.id.map_layer)
            if (fr != null) {
                activity.get()?.supportFragmentManager?.
                beginTransaction()?.
                remove(fr)?.commit()
            }
        } catch (e: Exception) {}

        // Clearing the manager makes any later registerUpdate a no-op.
        locationManager = null
    }

    /**
     * Field names match case-insensitively. A non-null caller is added once to the matching
     * listener list, so it reloads when the rect changes. With no stored rect the result is the
     * string "null".
     */
    override suspend fun getField(field: String, caller: LayerView?): String? {
        when (field.lowercase(Locale.ROOT)) {
            "latitude" -> {
                if (caller != null) {
                    if (latitudeListener.none { it.get() == caller })
                        latitudeListener =
                            latitudeListener.toMutableList().also { it.add(WeakReference(caller)) }
                }
                return model.currentRect.get()?.center?.latitude.toString()
            }
            "radius" -> {
                if (caller != null) {
                    if (radiusListener.none { it.get() == caller })
                        radiusListener =
                            radiusListener.toMutableList().also { it.add(WeakReference(caller)) }
                }
                return model.currentRect.get()?.radius.toString()
            }

            "longitude" -> {
                if (caller != null) {
                    if (longitudeListener.none { it.get() == caller })
                        longitudeListener =
                            longitudeListener.toMutableList().also { it.add(WeakReference(caller)) }
                }
                return model.currentRect.get()?.center?.longitude.toString()
            }

            else -> {
                return super.getField(field, caller)
            }
        }
    }

    private var duration: String? = null

    /**
     * Returning null here lets getInfoWindow, which returns a full view, define the whole window.
     */
    override fun getInfoContents(marker: Marker): View? {
        return null
    }

    override fun getInfoWindow(marker: Marker): View? {
        val v = activity.get()?.layoutInflater?.inflate(R.layout.layer_map_info, null) ?: return null

        val navigation = v.findViewById<TextView>(R.id.navigation)
        val title = v.findViewById<TextView>(R.id.infoText)
        title.text = marker.title
        // Without a duration, the navigation row is hidden and the title takes the single-row
        // background.
        if (duration == null) {
            navigation.visibility = View.GONE
            title.setBackgroundResource(R.drawable.bg_map_info_title_single)
        } else {
            setNavigationText(navigation, duration!!)
        }
        return v
    }

    /**
     * Kept so the next registration can remove these observers before adding new ones.
     */
    internal var lastLiveData: LiveData<List<JSON>>? = null
    internal var lastRouteLiveData: LiveData<List<JSON>>? = null

    /**
     * Handles every entry of the parameter list, reading the action from "type" or else "action",
     * and then always passes the whole parameter to super.
     */
    override suspend fun layerAction(parameter: JSON) {
        for (it in parameter.toListJSON()) {
            val action = it.getString("type") ?: it.getString("action")
            if (action == "saveSettings")
                saveSettings()
            if (action == "loadSettings")
                loadSettings()
            // Updates the rect only when latitude, longitude and radius are all present.
            if (action == "setMapRect") {
                val params = it.getJSONObject("params")
                val latitude = params?.getDouble("latitude")
                val longitude = params?.getDouble("longitude")
                val radius = params?.getDouble("radius")
                if (latitude != null && longitude != null && radius != null)
                    model.currentRect.set(
                        LayerMapViewModel.MapRect(
                            LatLng(
                                latitude,
                                longitude
                            ),
                            radius,
                            true
                        )
                    )
            }
            if (action == "zoomToMarkers") {
                val params = it.getJSONObject("params")
                // "user" and "pins" select their scope; any other value, or none, means all.
                val includeType = when (params?.getString("includes")) {
                    "user" -> LayerMapViewModel.ZoomToMarkersInclude.User
                    "pins" -> LayerMapViewModel.ZoomToMarkersInclude.Pins
                    else -> LayerMapViewModel.ZoomToMarkersInclude.All
                }
                val animated = params?.getBoolean("animated") ?: true

                model.zoomToMarkers.set(
                    LayerMapViewModel.ZoomToMarkers(
                        iteration++,
                        includeType,
                        animated
                    )
                )
            }
            if (action == "selectMarker") {
                val params = it.getJSONObject("params")
                val id = params?.getString("id")
                // Scrolls to the marker by default, but only when a marker with that id has
                // coordinates.
                val zoomTo = params?.getBoolean("zoomTo") ?: true
                if (id != null) {
                    selectMarker(id)?.let { position ->
                        if (zoomTo) model.scrollTo.set(position)
                    }
                }
            }
        }
        super.layerAction(parameter)
    }

    /**
     * Builds the route from the query rows with the configured column names; rows lacking either
     * value are skipped and a null list gives an empty route.
     */
    private suspend fun renderRoute(options: List<JSON>?, caller: MapLayerView) {
        if (caller != this) return

        val points = options.orEmpty().mapNotNull {
            val lat = it.getDouble(routeLatField)
            val lon = it.getDouble(routeLonField)

            if (lat == null || lon == null) return@mapNotNull null
            return@mapNotNull LatLng(lat, lon)
        }
        val newRouteOptions = PolylineOptions()
            .addAll(points)
            .color(model.layerRouteColor.get())
        model.route.set(newRouteOptions)
    }

    /**
     * Marks the marker with the given id as selected and returns the position of the last match
     * that has coordinates. Previously selected markers become false and all others become null,
     * so [true, null, false] with the third selected becomes [false, null, true]. setMarkers then
     * rebuilds bitmaps so the selected icon and colour appear.
     */
    internal suspend fun selectMarker(id: String): LatLng? {
        var result: LatLng? = null
        val newMarkers = model.layerMarkers.get()?.map {
            val marker = MapLayer.Marker(
                it.id,
                it.latitude,
                it.longitude,
                it.text,
                it.color,
                it.selectedColor,
                it.selected,
                it.actions,
                it.hidden,
                it.icon,
                it.selectedIcon
            )
            if (marker.id == id) {
                marker.selected = true
                if (it.latitude != null && it.longitude != null)
                    result = LatLng(
                        it.latitude!!,
                        it.longitude!!
                    )
            } else {
                marker.selected = if (marker.selected == true) false else null
            }
            return@map marker
        }
        setMarkers(newMarkers)
        return result
    }

    /**
     * Does nothing unless both setting keys and a database exist; null search or filter indices
     * are stored as empty strings.
     */
    private suspend fun saveSettings() {
        val searchSetting = this.searchSetting ?: return
        val filterSetting = this.filterSetting ?: return
        val db = (activity.get()?.application as? Mos)?.backendService?.database ?: return

        db.setSetting(searchSetting, model.filter.state.search ?: "")
        db.setSetting(filterSetting, model.filter.state.filterIndices ?: "")
    }

    /**
     * Restores search and filter indices into the filter model, then queries again so the markers
     * match them.
     */
    private suspend fun loadSettings() {
        val searchSetting = this.searchSetting ?: return
        val filterSetting = this.filterSetting ?: return
        val backendService = (activity.get()?.application as? Mos)?.backendService ?: return
        val db = backendService.database

        model.filter.search.set(db?.getSettingString(searchSetting))
        model.filter.filterIndices.set(db?.getSettingString(filterSetting))
        getFromTable()
    }

    // Started last so that every property above is set before init runs.
    @Suppress("UNCHECKED_CAST")
    private val internalInitJob = activity.get()?.coroutineScope?.async {
        // Runs init with the constructor's layer. Without an activity scope at construction it
        // does not run here, and update runs init only when a different layer arrives.
        init(layer)
    }
}
