/*
 * Shows a map and a list of entries read from a live database query, with pins, optional filters,
 * distances to the user and saved camera settings. init copies a MapListLayer's configuration into
 * fields and the bound view model, loads the pin bitmaps, builds the list adapter and then calls
 * updateData. updateData observes LiveData and hands applyResult a mapper that turns each JSON row
 * into a MapListEntry. Entries pass through filterWithFilters (filters, pin letters,
 * nearest-to-main trimming) into model.filteredEntries, and filterMarkersWithBounds splits those
 * by the current map bounds. Location fixes feed calculateDistance, which can reorder the entries
 * by distance and filter again; the filtering and shouldFilter flags merge overlapping filter
 * requests into one rerun.
 */
package de.syreren.views.layer.mapList

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.ui.IconGenerator
import com.orhanobut.logger.Logger
import de.syreren.AFNode
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.NodeActivity
import de.syreren.R
import de.syreren.databinding.LayerMapListBinding
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.MapListLayer
import de.syreren.utils.ImageHelper
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.AFView
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.views.Entries
import de.syreren.views.layer.views.LayerMapListViewModel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.math.min

/**
 * Layer view implementation of a MapListLayer.
 */
class MapListLayerView(context: LayerContext, layer: MapListLayer) :
    LayerView(context, layer) {

    /**
     * The model gets five callbacks. Four of them launch in the activity's coroutineScope, and the
     * item callback launches in the application's eventsScope. If the activity is gone or is not a
     * NodeActivity, a callback does nothing.
     */
    internal val model = LayerMapListViewModel({
        (activity.get() as? NodeActivity)?.coroutineScope?.launch {
            refreshMarkers(this@MapListLayerView)
        }
    }, {
        (activity.get() as? NodeActivity)?.coroutineScope?.launch {
            refreshFilters(this@MapListLayerView)
        }
    }, { entry ->
        val action = entry.itemActions
        // Tapping an entry runs handleActions only when that entry has itemActions.
        if (action != null) {
            val activity = activity.get() as? NodeActivity
            val app = activity?.application as? Mos
            app?.eventsScope?.launch {
                // If the activity reference was cleared, the launched coroutine ends without
                // running any action.
                handleActions(action, activity ?: return@launch, this@MapListLayerView)
            }
        }
    }, {
        askForPermission()
    }, { location ->
        (activity.get() as? NodeActivity)?.coroutineScope?.launch {
            calculateDistanceFor(location)
        }
    })
    /** The view and node of the older generation that hold this layer; the list needs both. */
    var parentView: AFView? = null
    /**
     * These must be assigned before init runs for the current layer. init ignores a layer it has
     * already seen, so setting them later builds no adapter until a different layer arrives.
     */
    var node: AFNode? = null

    /**
     * init copies these column names from the layer. updateData needs table, query, titleField,
     * latitudeField and longitudeField to be non-null.
     */
    private var table: String? = null
    private var query: String? = null
    private var queryParams: List<String>? = null
    private var titleField: String? = null
    private var subtitleField: String? = null
    private var latitudeField: String? = null
    private var longitudeField: String? = null
    private var hiddenField: String? = null
    private var orderField: String? = null
    private var contentField: String? = null
    private var imageField: String? = null
    private var audioGuideField: String? = null
    /**
     * Scaled pins and their marker descriptors. filterWithFilters puts them on every visible entry
     * when no filters are configured.
     */
    private var inactiveMarker: BitmapDescriptor? = null
    private var activeMarker: BitmapDescriptor? = null
    private var mainPinMarker: BitmapDescriptor? = null
    private var inactiveImage: Bitmap? = null
    private var activeImage: Bitmap? = null
    private var mainPinBitmap: Bitmap? = null
    private var activeMainEntry: MapListEntry? = null
    private var generatorAdded = false
    private var activeChanged = false
    private var distanceChanged = false
    internal var orderByDistance = false
    /**
     * init sets this to true. filterWithFilters clears it once a main entry exists and the
     * filtered list is not empty.
     */
    private var firstUpdate = false
    /**
     * Every entry produced from the last query result. filterWithFilters reads it, and
     * calculateDistance replaces it with a sorted copy.
     */
    internal var newEntries: List<MapListEntry> = emptyList()
    internal var oldResult: List<JSON>? = null
    /**
     * updateData removes this LiveData's observers before it registers the next query, so only one
     * query feeds the view at a time.
     */
    private var lastLiveData: LiveData<List<JSON>>? = null
    /**
     * Both flags are read and written only under synchronized(this). filterWithFilters and
     * finishFiltering use them to merge overlapping filter requests.
     */
    private var filtering = false
    private var shouldFilter = false
    /**
     * These throttle unforced calls to filterMarkers. See that method.
     */
    private var updateFinished = true
    private var lastUpdate = 0L
    /**
     * The adapter shares this player. onPause pauses it and onDestroy releases it.
     */
    private val mediaPlayer = MediaPlayer()
    internal val media = mutableMapOf<String, List<Byte>>()
    internal var handler: Handler? = null
    private var oldLayer: MapListLayer? = null
    private var initMap = false
    /**
     * loadSettings and zoomToPointWithZoom store camera targets here instead of moving the camera
     * themselves.
     */
    private var moveCameraTo: LatLng? = null
    private var moveCameraToBounds: LatLngBounds? = null
    private var moveCameraToBoundsWithoutPadding = false
    private var imageChanged = false

    private var routeIconGeneratorActive: IconGenerator? = null
    private var routeIconGeneratorInactive: IconGenerator? = null
    internal var lastLocation: Location? = null
    private var init = false
    internal var shouldScrollTo = 0

    /**
     * Keys into the backend settings database, copied from the layer. A null key turns that
     * setting off in loadSettings and saveSettings.
     */
    private var filterSetting: String? = null
    private var centerSetting: String? = null
    private var zoomSetting: String? = null

    /**
     * When this is true, init loads the saved settings once and clears the flag.
     */
    private var shouldLoadSettings = false

    /**
     * The last values written by saveSettings. loadSettings ignores a stored value equal to these,
     * so loading straight after saving does not move the camera.
     */
    private var savedCenter: String? = null
    private var savedZoom: String? = null

    /**
     * Every read inflates a new binding tied to the model. If the activity is not a NodeActivity,
     * a plain empty View is returned.
     */
    override val innerView: View
        get() {
            val activity = activity.get() as? NodeActivity ?: return View(
                activity.get() as Context
            )
            val binding: LayerMapListBinding = DataBindingUtil.inflate(
                activity.layoutInflater,
                R.layout.layer_map_list,
                activity.rootView as ViewGroup,
                false
            )
            binding.data = model
            binding.lifecycleOwner = activity
            return binding.root
        }

    init {
        try {
            // Any exception from map initialisation is swallowed, so construction goes on without
            // it.
            MapsInitializer.initialize(activity.get() as Context)
        } catch (_: Exception) {

        }
    }

    /**
     * Kotlin initialises properties in the order they are written, so this async call to init
     * starts after MapsInitializer and after the fields above. It is null when no NodeActivity
     * scope exists.
     */
    private val internalInitJob: Deferred<Unit>? = (activity.get() as? NodeActivity)
        ?.coroutineScope?.async { init(layer) }

    override val initJob: Deferred<Unit>?
        get() = internalInitJob

    init {
        Logger.e("Init")
    }

    /**
     * Updates the layer view data and the view itself.
     */
    override suspend fun update(context: LayerContext, layer: Layer) {
        // super.update runs first. init then runs only when the new layer differs from the old one
        // and is a MapListLayer.
        val previousLayer = this.layer
        super.update(context, layer)
        if (layer == previousLayer || layer !is MapListLayer) {
            return
        }
        init(layer)
    }

    private suspend fun init(layer: MapListLayer) {
        // A layer equal to the last one handled is skipped, so repeated calls cost nothing.
        if (oldLayer == layer) {
            return
        }
        val app = activity.get()?.application
        handler = if (app is Mos) {
            app.handler
        } else {
            null
        }
        oldLayer = layer
        firstUpdate = true
        shouldScrollTo = 0
        model.state.activeEntry = null
        orderByDistance = layer.orderByDistance == true
        val activeColor = layer.activeColor
        model.activeColorInt.set(SystemHelper.parseColor(activeColor, "#0000FF"))
        // Without a NodeActivity, init stops here. Filters, pins, the adapter and the query are
        // not set up.
        val activity = activity.get() as? NodeActivity ?: return
        // One Filter is made for each configured filter, and a null field or value becomes an
        // empty string. initiallySelected sets active only when it is present.
        model.filters.set(layer.filters?.map {
            val filter = Filter(
                it.field ?: "",
                it.value ?: "",
                it.activeImage,
                it.inactiveImage,
                it.activePinImage,
                it.inactivePinImage,
                backendService,
                activity
            )
            it.initiallySelected?.let { selected ->
                filter.active = selected
            }
            filter
        } ?: emptyList())
        if (shouldLoadSettings) {
            shouldLoadSettings = false
            loadSettings()
        }
        layer.clusterImage?.let {
            activity.systemHelper?.let { listImageHelper ->
                model.clusterDrawable.set(ImageHelper.loadImage(it, activity, listImageHelper, null, null))
            }
        }

        table = layer.table
        query = layer.query
        queryParams = layer.queryParams
        titleField = layer.titleField
        subtitleField = layer.subtitleField
        latitudeField = layer.latitudeField
        longitudeField = layer.longitudeField
        hiddenField = layer.hideMarkerField
        orderField = layer.orderField
        contentField = layer.contentField
        imageField = layer.imageField
        audioGuideField = layer.audioGuideField
        model.mapStyle.set(layer.mapStyle)
        model.initialLatitude.set(layer.initialLatitude)
        model.initialLongitude.set(layer.initialLongitude)
        model.initialZoom.set(layer.initialZoom)
        model.itemActions.set(layer.itemActions)

        filterSetting = layer.filterSetting
        centerSetting = layer.centerSetting
        zoomSetting = layer.zoomSetting

        model.dividerBackgroundColor.set(
            SystemHelper.parseColor(
                layer.dividerBackgroundColor, "#AAAAAA"
            )
        )
        model.dividerForegroundColor.set(
            SystemHelper.parseColor(
                layer.dividerForegroundColor, "#888888"
            )
        )
        // The route is set only when the layer has one. Otherwise the previous model.route stays.
        layer.route?.let { route ->
            model.route.set(PolylineOptions().apply {
                for (point in route) {
                    add(LatLng(point.latitude, point.longitude))
                }
            })
        }
        model.layerRouteColor.set(SystemHelper.parseColor(layer.routeColor, "#000000"))
        model.makeRouteOfMarkers.set(layer.makeRouteOfMarkers == true)

        // The active pin is scaled and turned into a marker descriptor. A NullPointerException
        // from a failed scale is swallowed. An IconGenerator is then built with the pin as
        // background and the cluster_icon layout. Its text view is as wide as the pin and sits a
        // third of the way down, minus half the text size: a 120 px pin with 36 px text gives a
        // top margin of 40 - 18 = 22 px.
        layer.activePinImage?.let {
            activity.systemHelper?.let { listImageHelper ->
                val drawable = ImageHelper.loadImage(it, activity, listImageHelper, null, null)
                (drawable as? BitmapDrawable)?.bitmap?.let { bitmap ->
                    try {
                        activeImage = toScaledBitmap(activity, bitmap)
                        activeMarker = BitmapDescriptorFactory.fromBitmap(activeImage!!)
                    } catch (_: NullPointerException) {

                    }
                    val bd = BitmapDrawable(activity.resources, activeImage)
                    val iconGenerator = IconGenerator(activity)
                    this.routeIconGeneratorActive = iconGenerator
                    iconGenerator.setBackground(bd)
                    val width = bd.bitmap.width
                    val height = bd.bitmap.height
                    val layout = activity.layoutInflater.inflate(
                        R.layout.cluster_icon,
                        activity.rootView as ViewGroup,
                        false
                    )
                    val textView = layout?.findViewById<TextView>(R.id.amu_text)
                    (textView?.layoutParams as? FrameLayout.LayoutParams)?.apply {
                        this.width = width
                        this.topMargin = height / 3 - textView.textSize.toInt() / 2
                    }
                    routeIconGeneratorActive?.setContentView(layout)
                    imageChanged = true
                    generatorAdded = true
                    // Filtering runs again so that entries get the new pins or letters.
                    filterWithFilters()
                }
            }
        }
        // This mirrors the active pin above. filterWithFilters will not draw letters until this
        // inactive generator exists.
        layer.inactivePinImage?.let {
            activity.systemHelper?.let { listImageHelper ->
                val drawable = ImageHelper.loadImage(it, activity, listImageHelper, null, null)
                (drawable as? BitmapDrawable)?.bitmap?.let { bitmap ->
                    try {
                        inactiveImage = toScaledBitmap(activity, bitmap)
                        inactiveMarker = BitmapDescriptorFactory.fromBitmap(inactiveImage!!)
                    } catch (_: NullPointerException) {

                    }
                    val bd = BitmapDrawable(activity.resources, inactiveImage)
                    val iconGenerator = IconGenerator(activity)
                    routeIconGeneratorInactive = iconGenerator
                    iconGenerator.setBackground(bd)
                    val width = bd.bitmap.width
                    val height = bd.bitmap.height
                    val layout = activity.layoutInflater.inflate(
                        R.layout.cluster_icon,
                        activity.rootView as ViewGroup,
                        false
                    )
                    val textView = layout?.findViewById<TextView>(R.id.amu_text)
                    (textView?.layoutParams as? FrameLayout.LayoutParams)?.apply {
                        this.width = width
                        this.topMargin = height / 3 - textView.textSize.toInt() / 2
                    }
                    routeIconGeneratorInactive?.setContentView(layout)
                    imageChanged = true
                    generatorAdded = true
                    filterWithFilters()
                }
            }
        }
        model.listItemType.set(layer.listItemType)
        model.hideDivider.set(layer.hideDivider == true)
        model.titleBarTitle.set(layer.titleBarTitle)
        model.titleBarBackground.set(SystemHelper.parseColor(layer.titleBarBackground, "#00000000"))
        model.titleBarForeground.set(SystemHelper.parseColor(layer.titleBarForeground, "#000000"))
        model.titleBarShowBack.set(layer.titleBarShowBack ?: false)
        model.titleBarShowNext.set(layer.titleBarShowNext ?: false)
        model.titleBarBackActions.set(layer.titleBarBackActions)
        model.titleBarNextActions.set(layer.titleBarNextActions)
        model.titleBarLeftIcon.set(layer.titleBarLeftIcon)
        model.titleBarLeftText.set(layer.titleBarLeftText)
        model.titleBarRightIcon.set(layer.titleBarRightIcon)
        model.titleBarRightText.set(layer.titleBarRightText)
        model.hideNoneVisibleMarkers.set(layer.hideNonVisibleMarkers == true)
        model.disableClustering.set(layer.disableClustering == true)
        model.disableGestures.set(layer.disableGestures == true)
        model.lettersOnPins.set(layer.lettersOnPins == true)
        model.queryHeadline.set(layer.queryHeadline)
        model.mainHeadline.set(layer.mainHeadline)

        val title = layer.mainTitle
        val subtitle = layer.mainSubtitle
        val pin = layer.mainPin
        val latitude = layer.mainLatitude
        val longitude = layer.mainLongitude
        val listImageHelper = activity.systemHelper
        model.mainLatitude.set(latitude)
        model.mainLongitude.set(longitude)
        // The main entry is built only when title, coordinates, pin and systemHelper are all
        // present. It uses one bitmap for both states, and id -2 sets it apart from query entries.
        if (title != null && latitude != null && longitude != null && pin != null && listImageHelper != null) {
            val drawable = ImageHelper.loadImage(pin, activity, listImageHelper, null, null)
            (drawable as? BitmapDrawable)?.bitmap?.let {
                try {
                    mainPinBitmap = toScaledBitmap(activity, it)
                    mainPinMarker = BitmapDescriptorFactory.fromBitmap(mainPinBitmap!!)
                } catch (e: Exception) {

                }
                val entry = MapListEntry()
                entry.activeImage = mainPinBitmap
                entry.inactiveImage = mainPinBitmap
                entry.activeMarker = mainPinMarker
                entry.inactiveMarker = mainPinMarker
                entry.latLng = LatLng(latitude, longitude)
                entry.id = -2L
                entry.innerTitle = title
                entry.subtitle = subtitle
                model.mainEntry.set(entry)
            } ?: run {
                mainPinBitmap = null
                mainPinMarker = null
                model.mainEntry.set(null)
            }
        } else {
            mainPinBitmap = null
            mainPinMarker = null
            model.mainEntry.set(null)
        }

        model.mainActions.set(layer.mainActions)

        // 0 turns off the nearest-points trimming in filterWithFilters.
        model.zoomToPoisCount.set(layer.zoomToPoisCount ?: 0)
        model.showTraffic.set(layer.showTraffic)

        val parentView = parentView
        val node = node
        // The title-bar and headline values are copied into the adapter once, here. Later changes
        // to the model do not reach this adapter until init builds a new one.
        if (parentView != null && node != null && listImageHelper != null) {
            val adapter = MapListAdapter(
                model.dividerBackgroundColor.get(),
                model.dividerForegroundColor.get(),
                model.listItemType.get() as String,
                activity,
                listImageHelper,
                node,
                parentView,
                this,
                mediaPlayer,
                media
            )
            adapter.titleBarTitle = model.titleBarTitle.get()
            adapter.titleBarBackground = model.titleBarBackground.get()
            adapter.titleBarForeground = model.titleBarForeground.get()
            adapter.titleBarShowBack = model.titleBarShowBack.get()
            adapter.titleBarShowNext = model.titleBarShowNext.get()
            adapter.titleBarBackActions = model.titleBarBackActions.get()
            adapter.titleBarNextActions = model.titleBarNextActions.get()
            adapter.titleBarLeftIcon = model.titleBarLeftIcon.get()
            adapter.titleBarLeftText = model.titleBarLeftText.get()
            adapter.titleBarRightIcon = model.titleBarRightIcon.get()
            adapter.titleBarRightText = model.titleBarRightText.get()
            adapter.mainHeadline = model.mainHeadline.get()
            adapter.queryHeadline = model.queryHeadline.get()
            adapter.mainEntry = model.mainEntry.get()
            adapter.mainActions = model.mainActions.get()
            model.adapter.set(adapter)
            adapter.itemClickListener = EntryActivationHandler(this, activity, parentView)
        }
        // Starts, or switches to, the query for this layer's configuration.
        updateData()
    }

    /**
     * Runs an array of actions form the backend.
     * @param parameter JSON array of actions.
     */
    override suspend fun layerAction(parameter: JSON) {
        // Each action names its kind under "type", or else under "action". Unknown kinds are
        // ignored here, and the whole array is still passed to super.
        for (a in parameter.toListJSON()) {
            when (a.getString("type") ?: a.getString("action")) {
                "loadSettings" -> loadSettings()
                "saveSettings" -> saveSettings()
                "setOrderByDistance" -> {
                }
            }
        }
        super.layerAction(parameter)
    }

    /**
     * The filter setting is a comma-separated list of filter indices. "0,2" turns on filters 0 and
     * 2 and turns off all the rest. Parts that are not numbers are dropped, and an empty value
     * leaves the filters as they are.
     */
    private suspend fun loadSettings() {
        filterSetting?.let { setting ->
            backendService.database?.getSettingString(setting)?.let { json ->
                if (json.isNotEmpty()) {
                    json.split(",").mapNotNull { it.toIntOrNull() }.let { ids ->
                        model.filters.get()?.forEachIndexed { i, filter ->
                            filter.active = ids.contains(i)
                        }
                    }
                    filterWithFilters()
                }
            }
        }
        // The center is stored as "lat,lng", for example "52.5,13.4". A value equal to
        // savedCenter, or one that does not give exactly two numbers, is ignored.
        val newCenter = centerSetting?.let { setting ->
            backendService.database?.getSettingString(setting)
        }
        val oldCenter = savedCenter
        val center = if (oldCenter == newCenter) {
            null
        } else {
            newCenter
        }?.split(",")?.mapNotNull { it.toDoubleOrNull() }?.let {
            if (it.size == 2) {
                LatLng(it[0], it[1])
            } else {
                null
            }
        }
        // The zoom value is a distance in meters, as written by saveSettings.
        val newZoom = zoomSetting?.let { setting ->
            backendService.database?.getSettingString(setting)
        }
        val oldZoom = this.savedZoom
        val zoom = if (oldZoom == newZoom) {
            null
        } else {
            newZoom
        }?.toDoubleOrNull()
        // Center and zoom together give camera bounds. A center alone only moves the camera. A
        // zoom alone is applied around the current camera target.
        if (center != null) {
            if (zoom != null) {
                zoomToPointWithZoom(center, zoom)
            } else {
                moveCameraTo = center
            }
        } else if (zoom != null) {
            model.state.target?.let { target ->
                zoomToPointWithZoom(target, zoom)
            }
        }
    }

    /**
     * Here zoom is a half-extent in meters. The delta in degrees is zoom divided by the meters in
     * one degree of latitude or longitude at the center. Near the equator one degree is about 111
     * km, so a zoom of 5550 gives ±0.05° and bounds about 0.1° tall. A negative zoom is ignored,
     * and a zero distance per degree falls back to a 1° delta.
     */
    private fun zoomToPointWithZoom(center: LatLng, zoom: Double) {
        if (zoom < 0) {
            return
        }
        val builder = LatLngBounds.builder()
        val distances = floatArrayOf(0f)
        Location.distanceBetween(
            center.latitude,
            center.longitude,
            center.latitude - 1.0,
            center.longitude,
            distances
        )
        val latDelta = if (distances[0] > 0) {
            zoom / distances[0]
        } else {
            1.0
        }
        val distances1 = floatArrayOf(0f)
        Location.distanceBetween(
            center.latitude,
            center.longitude,
            center.latitude,
            center.longitude - 1.0,
            distances1
        )
        val longDelta = if (distances1[0] > 0) {
            zoom / distances1[0]
        } else {
            1.0
        }
        builder.include(LatLng(center.latitude - latDelta, center.longitude - longDelta))
        builder.include(LatLng(center.latitude + latDelta, center.longitude + longDelta))
        moveCameraToBounds = builder.build()
        moveCameraToBoundsWithoutPadding = true
    }

    /**
     * The center is saved as "lat,lng". The zoom is saved as the smaller of two distances from the
     * bounds center: to the north edge and to the east edge. zoomToPointWithZoom reads that same
     * half-extent back, so loading rebuilds about the same view. Both values are also kept in
     * savedCenter and savedZoom.
     */
    private suspend fun saveSettings() {
        filterSetting?.let { setting ->
        }
        centerSetting?.let { setting ->
            model.state.target?.let { target ->
                savedCenter = "${target.latitude},${target.longitude}"
                backendService.database?.setSetting(setting, savedCenter!!)
            }
        }
        zoomSetting?.let { setting ->
            model.state.bounds?.let { bounds ->
                val latDistances = floatArrayOf(0f)
                Location.distanceBetween(
                    bounds.northeast.latitude,
                    bounds.center.longitude,
                    bounds.center.latitude,
                    bounds.center.longitude,
                    latDistances
                )
                val longDistances = floatArrayOf(0f)
                Location.distanceBetween(
                    bounds.center.latitude,
                    bounds.northeast.longitude,
                    bounds.center.latitude,
                    bounds.center.longitude,
                    longDistances
                )
                val distance = min(latDistances[0], longDistances[0])
                savedZoom = distance.toString()
                backendService.database?.setSetting(setting, savedZoom!!)
            }
        }
    }

    /**
     * Returns without registering anything when the activity or a required field is missing.
     * Otherwise it gets a backend service for this view and registers LiveData for the query and
     * its parameters.
     */
    internal suspend fun updateData() {
        val activity = activity.get() as? NodeActivity ?: return
        val table = this.table
        val query = this.query
        if (table == null || query == null || titleField == null || latitudeField == null || longitudeField == null) {
            return
        }
        val service = (activity.application as? Mos)
            ?.getBackendService(MapListLayerViewUpdateDataBackendService(activity, this))
        val liveData = service?.database?.registerLiveData(
            table, query, queryParams?.toTypedArray(), activity
        )
        val observer = Observer<List<JSON>?> { data ->
            (activity.application as? Mos)?.eventsScope?.launch {
                this@MapListLayerView.applyResult(data) {
                    val title = titleField?.let { f -> it.getString(f) }
                    val subtitle = subtitleField?.let { f -> it.getString(f) }
                    val latitude = latitudeField?.let { f -> it.getDouble(f) }
                    val longitude = longitudeField?.let { f -> it.getDouble(f) }
                    val filters = model.filters.get()?.filter { filter ->
                        it.getString(filter.field)?.matches(filter.regex) == true
                    }
                    // A row counts as hidden only when that column holds exactly 1. A missing
                    // column or a null value means visible.
                    val hide = hiddenField?.let { f -> it.getInteger(f) }?.let { hidden ->
                        hidden == 1
                    } ?: false
                    val order = orderField?.let { f -> it.getString(f) }
                    val content = contentField?.let { f -> it.getString(f) } ?: ""
                    val image = imageField?.let { f -> it.getString(f) } ?: ""
                    val audioGuide = audioGuideField?.let { f -> it.getString(f) }
                    // The mapper returns null for rows without coordinates. It also returns null
                    // for rows without a title, unless the row is hidden, so hidden rows may have
                    // no title.
                    if ((title == null && !hide) || latitude == null || longitude == null) {
                        null
                    } else {
                        MapListEntry().apply {
                            this.data.title.set(title ?: "")
                            this.data.titleIsVisible.set(!title.isNullOrEmpty())
                            this.data.subtitle.set(subtitle)
                            this.data.subtitleIsVisible.set(!subtitle.isNullOrEmpty())
                            this.data.icon.set(image)
                            innerTitle = title ?: ""
                            this.subtitle = subtitle
                            latLng = LatLng(latitude, longitude)
                            // The entry keeps only those filters whose regex matches the value of
                            // that filter's field in this row.
                            filters?.let {
                                this.filters = it
                            }
                            this.hidden = hide
                            this.content = content
                            this.image = image
                            this.audioGuide = audioGuide
                            this.order = order
                            this.orderDouble = order?.toDoubleOrNull()
                            // The title and subtitle hashes are combined in Int arithmetic, which
                            // can wrap, before latitude makes the sum a Double. The total is then
                            // truncated to Long. Rows with the same title, subtitle and
                            // coordinates get the same id.
                            id = ((((title ?: "").hashCode() * 31 + (subtitle?.hashCode() ?: 0)) * 31 +
                                    latitude) * 31 + longitude).toLong()
                        }
                    }
                }
            }
        }
        // LiveData observers must be added and removed on the main thread. The old query's
        // observers are dropped before the new one is attached.
        withContext(Dispatchers.Main) {
            lastLiveData?.removeObservers(activity)
            liveData?.observe(activity, observer)
            lastLiveData = liveData
        }
    }

    /**
     * A null location is ignored. Distances are computed in a parallel stream, and each task
     * writes only its own entry's fields.
     */
    internal suspend fun calculateDistance(location: Location?) {
        if (location == null) {
            return
        }
        this.lastLocation = location
        newEntries.parallelStream().forEach { item ->
            item.latLng?.let {
                val itemLocation = Location(LocationManager.GPS_PROVIDER)
                itemLocation.latitude = it.latitude
                itemLocation.longitude = it.longitude
                val distance = location.distanceTo(itemLocation)
                item.distanceDouble = distance.toDouble()
                // The text depends on the distance. 12,345 m shows as "12 km", 2,345 m as "2.3 km"
                // with the locale's separator, and 850.7 m as "850 m", truncated rather than
                // rounded.
                when {
                    distance >= 10_000 -> {
                        item.distance =
                            String.format(Locale.getDefault(), "%d km", (distance / 1000f).toInt())
                    }
                    distance >= 1_000 -> {
                        item.distance = String.format(Locale.getDefault(), "%,.1f km", distance / 1000f)
                    }
                    else -> {
                        item.distance = String.format(Locale.getDefault(), "%d m", distance.toInt())
                    }
                }
            }
        }
        distanceChanged = true
        // With orderByDistance set, the entries are sorted by the new distances and filtered
        // again, so the list and pins follow the user.
        if (orderByDistance) {
            order(newEntries, true)?.let { order ->
                newEntries = order
                filterWithFilters()
            }
        }
    }

    /**
     * Sorts by distance only when asked and once a location has been seen. Otherwise it compares
     * numbers when both entries have a numeric order, then order strings when both have one, then
     * lowercase titles. So "9" comes before "10" because both are numeric, and "10" comes before
     * "b" by string comparison. If the first entry has no title, the comparison gives 0.
     */
    internal fun order(list: List<MapListEntry>?, byDistance: Boolean): List<MapListEntry>? {
        return if (byDistance && lastLocation != null) {
            list?.sortedBy { it.distanceDouble }
        } else {
            list?.sortedWith(Comparator { o1, o2 ->
                val orderDouble1 = o1.orderDouble
                val orderDouble2 = o2.orderDouble
                val order1 = o1.order
                val order2 = o2.order
                return@Comparator if (orderDouble1 == null || orderDouble2 == null) {
                    if (order1 != null && order2 != null) {
                        order1.compareTo(order2)
                    } else {
                        o1.title?.lowercase(Locale.ROOT)
                            ?.compareTo(o2.title?.lowercase(Locale.ROOT) ?: "")
                            ?: 0
                    }
                } else {
                    when {
                        orderDouble1 > orderDouble2 -> {
                            1
                        }
                        orderDouble1 < orderDouble2 -> {
                            -1
                        }
                        else -> {
                            0
                        }
                    }
                }
            })
        }
    }

    internal suspend fun filterWithFilters() {
        // If a pass is already running, this only marks shouldFilter and returns. finishFiltering
        // then runs one more pass, so requests that arrive during a pass collapse into a single
        // rerun.
        synchronized(this) {
            if (filtering) {
                shouldFilter = true
                return
            } else {
                filtering = true
            }
        }
        val routeIconGeneratorActive = this.routeIconGeneratorActive
        val routeIconGeneratorInactive = this.routeIconGeneratorInactive
        // Pin letters start at 'A'
        val max = 65
        val lettersOnPins = model.lettersOnPins.get()
        // With letters turned on but no inactive generator yet, there is nothing to draw. Pin
        // loading in init calls this method again once a generator exists.
        if (lettersOnPins && routeIconGeneratorInactive == null) {
            finishFiltering()
            return
        }
        var count = 0
        val filters = model.filters.get() ?: emptyList<Filter>()
        // Without filters, entries are changed in place. Hidden entries pass through unchanged,
        // and each visible entry gets the layer's pins. Only visible entries advance count, so the
        // first visible entry gets 'A' and the second 'B'.
        var filteredEntries = if (filters.isEmpty()) {
            newEntries.map {
                if (it.hidden) {
                    it
                } else {
                    val entry = it
                    entry.activeImage = activeImage
                    entry.inactiveImage = inactiveImage
                    entry.activeMarker = activeMarker
                    entry.inactiveMarker = inactiveMarker
                    entry.data.iconBitmap.set(if (entry.active) activeImage else inactiveImage)
                    if (lettersOnPins) {
                        if (routeIconGeneratorActive != null) {
                            try {
                                routeIconGeneratorActive.makeIcon((count + max).toChar().toString())
                                    ?.let { bm ->
                                        entry.activeImage = bm
                                        entry.activeMarker = BitmapDescriptorFactory.fromBitmap(bm)
                                    }
                            } catch (e: Exception) {
                                Logger.e(e, "Error during make icon")
                            }
                        }
                        if (routeIconGeneratorInactive != null) {
                            try {
                                routeIconGeneratorInactive.makeIcon((count + max).toChar().toString())
                                    ?.let { bm ->
                                        entry.inactiveImage = bm
                                        entry.inactiveMarker = BitmapDescriptorFactory.fromBitmap(bm)
                                    }
                            } catch (e: Exception) {
                                Logger.e(e, "Error during make icon")
                            }
                        }
                        count++
                    }
                    entry
                }
            }
        } else {
            // With filters, an entry is kept only if an active filter is among its matched
            // filters. Because any stops at the first match, the first such filter in list order
            // supplies its pins. Entries that match no active filter are dropped.
            newEntries.filter { entry ->
                filters.any { filter ->
                    if (filter.active && entry.filters.contains(filter)) {
                        entry.activeMarker = filter.activeMarker
                        entry.inactiveMarker = filter.inactiveMarker
                        entry.activeImage = filter.activeBitmap
                        entry.inactiveImage = filter.inactiveBitmap
                        true
                    } else {
                        false
                    }
                }
            }
        }
        val zoomToPoisCount = model.zoomToPoisCount.get()
        // Keeps only the zoomToPoisCount entries nearest to the main point. sortedBy puts a null
        // distance first, so entries without a position are kept before the nearest ones.
        if (zoomToPoisCount > 0) {
            val mainLatitude = model.mainLatitude.get()
            val mainLongitude = model.mainLongitude.get()
            if (mainLatitude != null && mainLongitude != null) {
                val location = Location(LocationManager.GPS_PROVIDER)
                location.latitude = mainLatitude
                location.longitude = mainLongitude
                filteredEntries = filteredEntries.asSequence().map { entry ->
                    val distance = entry.latLng?.let { latLng ->
                        val target = Location(LocationManager.GPS_PROVIDER)
                        target.latitude = latLng.latitude
                        target.longitude = latLng.longitude
                        location.distanceTo(target)
                    }
                    Pair(entry, distance)
                }.sortedBy { it.second }.take(zoomToPoisCount).map { it.first }.toList()
            } else {
                Logger.e("Main entry null")
            }
        }
        if (model.mainEntry.get() != null && filteredEntries.isNotEmpty() && firstUpdate) {
            firstUpdate = false
        }
        model.filteredEntries.set(filteredEntries)
        // Markers are refreshed here only when there is no main entry or no trimming. Otherwise
        // this pass leaves the markers as they are.
        if (model.mainEntry.get() == null || zoomToPoisCount == 0) {
            filterMarkers(true)
        }
        finishFiltering()
    }

    /**
     * Clears the running flag under the lock and runs one more pass if a request came in
     * meanwhile. Requests during that pass set shouldFilter again, so the chain ends only when no
     * request is waiting.
     */
    private suspend fun finishFiltering() {
        val filterAgain = synchronized(this) {
            filtering = false
            val filterAgain = shouldFilter
            shouldFilter = false
            filterAgain
        }
        if (filterAgain) {
            filterWithFilters()
        }
    }

    /**
     * force skips the throttle. Otherwise a call runs only when updateFinished is true and at
     * least newEntries.size milliseconds have passed since the last run: with 500 entries, at most
     * once every 500 ms. updateFinished is cleared here and not set back in this method. Without
     * bounds, the timestamp is still updated but nothing is split.
     */
    internal suspend fun filterMarkers(force: Boolean) {
        val time = Date().time
        if (force || updateFinished && lastUpdate + newEntries.size <= time) {
            updateFinished = false
            lastUpdate = time
            model.state.bounds?.let { bounds ->
                filterMarkersWithBounds(bounds)
            }
        }
    }

    private suspend fun filterMarkersWithBounds(bounds: LatLngBounds) {
        val insideEntries = mutableListOf<MapListEntry>()
        val outsideEntries = mutableListOf<MapListEntry>()
        val filteredEntries = model.filteredEntries.get()
            ?: return
        val hideDivider = model.hideDivider.get()
        for (entry in filteredEntries) {
            // With hideDivider set, every entry is treated as inside the bounds, so the outside
            // list stays empty.
            if (hideDivider || bounds.contains(entry.position)) {
                insideEntries.add(entry)
            } else {
                outsideEntries.add(entry)
            }
        }
        model.entries.set(Entries(insideEntries, outsideEntries))
        val adapter = model.adapter.get()
            ?: return
        // The adapter and markers are updated on the main thread.
        withContext(Dispatchers.Main) {
            updateFilteredMarkers(adapter, insideEntries, outsideEntries, this@MapListLayerView)
        }
    }

    internal fun enablePosition() {

    }

    /**
     * Fires only when at least two results came back and the first two are both granted.
     * registerPermissionRequestCallback receives only a WeakReference, so this property holds the
     * strong reference that keeps the lambda alive with the view.
     */
    private val listener: (Array<String>, IntArray) -> Unit = { _, grantResults ->
        if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            && grantResults[1] == PackageManager.PERMISSION_GRANTED
        ) {
            val activity = activity.get() as? NodeActivity
            activity?.coroutineScope?.launch(Dispatchers.Main) {
                enablePositionOf(this@MapListLayerView)
            }
        }
    }

    /**
     * Registers the listener before asking, so the result reaches this view. Nothing happens
     * without a NodeActivity.
     */
    private fun askForPermission() {
        val activity = activity.get() as? NodeActivity ?: return
        SystemHelper.registerPermissionRequestCallback(MosPermissions.LOCATION, WeakReference(listener))
        PermissionHelper.askForPermission(
            activity,
            arrayOf(MosPermissions.LOCATION),
            activity.getString(R.string.mapPermissionQuestion)
        )
    }

    override suspend fun onPause() {
        super.onPause()
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
    }

    /**
     * After release, the shared player cannot be used again, including by the adapter.
     */
    override suspend fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
    }

    companion object {

        /**
         * Scales the longer side to 40 dp and keeps the aspect ratio. At 120 px for 40 dp, a
         * 200×100 bitmap becomes 120×60 and a 100×200 bitmap becomes 60×120. A zero-area bitmap is
         * returned unchanged, and null gives null.
         */
        fun toScaledBitmap(context: Context, bitmap: Bitmap?): Bitmap? {
            return bitmap?.let { bm ->
                val width = bm.width
                val height = bm.height
                if (width * height == 0) {
                    return bm
                }
                val standardSize = SystemHelper.dpToPx(context, 40)
                val ratio = width.toDouble() / height.toDouble()
                return if (width > height) {
                    Bitmap.createScaledBitmap(bm, standardSize, (standardSize / ratio).toInt(), true)
                } else {
                    Bitmap.createScaledBitmap(bm, (standardSize * ratio).toInt(), standardSize, true)
                }
            }
        }

    }

}
