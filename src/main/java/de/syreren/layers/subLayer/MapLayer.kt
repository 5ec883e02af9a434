/*
 * Turns one JSON object into the settings of a map layer and supports translating, copying and
 * layering those settings. The JSON constructor reads every option into a nullable field, turning
 * keyword strings such as transport type or click reaction into the integer codes kept in the
 * companion object. Nested Marker, Position and ValueMap hold the per-pin data, the route points
 * and the strings read under "valueMap". merge() first makes a copy() of this layer and then lets
 * the other layer's non-null values win, so a null field means "not set" and must stay null when a
 * key is absent. translate() rewrites marker texts in place and keeps the source text so it can be
 * translated again.
 */
package de.syreren.layers.subLayer

import com.google.android.gms.maps.model.BitmapDescriptor
import de.syreren.Action
import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.layers.Layer

/**
 * Almost every option starts null, and merge() reads null as "not set, keep the other value".
 * valueMap and filterOptions are the exceptions: they are always non-null holders whose own fields
 * start null and are filled or merged one field at a time.
 */
class MapLayer : Layer {
    /**
     * Holds one of the TRANSPORT_TYPE_ codes, or null when the key is missing or names no known
     * type.
     */
    var transportType: Int? = null
    /**
     * Holds one of the ZOOMED_REGION_ codes, or null when neither key is present or the value is
     * unknown.
     */
    var zoomedRegion: Int? = null
    var markerColor: String? = null
    var selectedMarkerColor: String? = null
    var markerIcon: String? = null
    var selectedMarkerIcon: String? = null
    /**
     * After the JSON constructor this is never null, because getMarkers returns an empty list for
     * a missing key; only the private constructor used by copy() starts it as null.
     */
    var markers: List<Marker>? = null
    var table: String? = null
    var query: String? = null
    var queryParams: List<String>? = null
    /**
     * Each layer owns its ValueMap: copy() writes into the new instance's own object instead of
     * sharing this one, so merging into a copy leaves the source layer unchanged.
     */
    var valueMap = ValueMap()
    var showNode: String? = null
    var itemActions: List<JSON>? = null
    var filters: List<Filter>? = null
    /**
     * Starts with a fresh FilterOptions, so filterType and filterStyle keep that object's defaults
     * unless the JSON names a known keyword.
     */
    var filterOptions = FilterOptions()
    var searchEnabled: Boolean? = null
    var searchHint: String? = null
    var styles: List<Style>? = null
    var searchSetting: String? = null
    var filterSetting: String? = null
    /**
     * Stays null when the "route" key is missing, but becomes an empty list when the key is
     * present and no entry has both coordinates.
     */
    var route: List<Position>? = null
    var routeColor: String? = null
    var makeRouteOfMarkers: Boolean? = null
    var showTraffic: Boolean? = null
    var initialLatitude: Double? = null
    var initialLongitude: Double? = null
    var initialZoom: Double? = null
    var mapStyle: String? = null
    var visiblePaddingLeft: String? = null
    var visiblePaddingBottom: String? = null
    var visiblePaddingRight: String? = null
    var visiblePaddingTop: String? = null
    var hideFilters: Boolean? = null
    var minSearchCharacters: Int? = null
    var instantSearch: Boolean? = null
    /**
     * Holds 0 to 3 for "none", "regex", "like" and "equal"; filterType uses the same codes.
     */
    var searchType: Int? = null
    var filterType: Int? = null
    var iconType: Int? = null
    var routeTable: String? = null
    var routeQuery: String? = null
    var routeQueryParams: List<String>? = null
    var routeLatField: String? = null
    var routeLonField: String? = null
    /**
     * Holds one of the CLICK_REACTION_ codes, or null.
     */
    var clickReaction: Int? = null
    var onRectChange: String? = null
    var zoomOnUpdate: Boolean? = null
    var zoomedRadius: Double? = null
    var enableClustering: Boolean? = null

    /**
     * Builds a layer with every option unset; only copy() calls it, and it then fills the layer
     * field by field.
     */
    private constructor() : super()

    /**
     * Each field comes from its own key, so the order of the reads does not matter. Nested values
     * use the two-argument getters with a parent key such as "valueMap", "filterOptions" or
     * "initialPosition".
     */
    constructor(json: JSON): super(json) {
        // Matching is case-insensitive: "Foot" and "FOOT" both give TRANSPORT_TYPE_FOOT. A null or
        // unknown string gives null, so merge() then keeps the other layer's value.
        fun getTransportType(type: String?): Int? {
            return when (type?.lowercase()) {
                "auto" -> TRANSPORT_TYPE_AUTO
                "foot" -> TRANSPORT_TYPE_FOOT
                "none" -> TRANSPORT_TYPE_NONE
                else -> null
            }
        }

        // Also case-insensitive: "PINS" gives ZOOMED_REGION_PINS (1), while "pin" gives null.
        fun getZoomedRegion(region: String?): Int? {
            return when (region?.lowercase()) {
                "all" -> ZOOMED_REGION_ALL
                "pins" -> ZOOMED_REGION_PINS
                "user" -> ZOOMED_REGION_USER
                "none" -> ZOOMED_REGION_NONE
                else -> null
            }
        }

        // Builds one Marker per JSON element, keeping input order and any duplicates. A null array
        // gives an empty list instead of null, which is why merge() also checks for emptiness
        // before replacing markers.
        fun getMarkers(markerArray: List<JSON>?): List<Marker> {
            return if (markerArray != null) {
                val currentBadgeItems = ArrayList<Marker>(10)
                markerArray.forEach {
                    val currentItem = Marker(it)
                    currentBadgeItems.add(currentItem)
                }
                currentBadgeItems
            } else {
                emptyList()
            }
        }

        transportType = getTransportType(json.getString("transportType"))
        // The singular key wins. The plural key is read only when "zoomedRegion" is absent, so
        // {"zoomedRegions":"user"} still gives ZOOMED_REGION_USER.
        zoomedRegion = getZoomedRegion(json.getString("zoomedRegion") ?: json.getString("zoomedRegions"))
        markerColor = json.getString("markerColor")
        selectedMarkerColor = json.getString("selectedMarkerColor")
        markerIcon = json.getString("markerIcon")
        selectedMarkerIcon = json.getString("selectedMarkerIcon")
        markers = getMarkers(json.getListJSON("markers"))
        table = json.getString("table")
        query = json.getString("query")
        // Each ValueMap entry is the string under the matching key inside "valueMap". Missing keys
        // leave that single entry null, so a partial valueMap merges entry by entry.
        valueMap.id = json.getString("valueMap", "id")
        valueMap.latitude = json.getString("valueMap", "latitude")
        valueMap.longitude = json.getString("valueMap", "longitude")
        valueMap.title = json.getString("valueMap", "title")
        valueMap.color = json.getString("valueMap", "color")
        valueMap.selectedColor = json.getString("valueMap", "selectedColor")
        valueMap.hideMarker = json.getString("valueMap", "hideMarker")
        valueMap.icon = json.getString("valueMap", "icon")
        valueMap.selectedIcon = json.getString("valueMap", "selectedIcon")
        valueMap.selected = json.getString("valueMap", "selected")
        showNode = json.getString("showNode")
        itemActions = json.getJSONList("itemActions")
        // filters is only assigned when a "filters" object exists; otherwise it stays null rather
        // than becoming an empty list.
        json.getJSON("filters")?.let { filters = Filter.getFilters(it) }
        // Matching is case-insensitive, and any other keyword leaves filterType at the value
        // FilterOptions was created with instead of setting it to null.
        json.getString("filterOptions", "filterType")?.let {
            when (it.lowercase()) {
                "single" -> filterOptions.filterType = 0
                "multi" -> filterOptions.filterType = 1
            }
        }
        json.getString("filterOptions", "filterStyle")?.let {
            when (it.lowercase()) {
                "default" -> filterOptions.filterStyle = 0
                "button" -> filterOptions.filterStyle = 1
            }
        }
        // font and fontSize are assigned directly, so a missing key sets them to null, unlike
        // filterType and filterStyle above.
        filterOptions.font = json.getString("filterOptions", "font")
        filterOptions.fontSize = json.getInteger("filterOptions", "fontSize")
        searchEnabled = json.getBoolean("searchEnabled")
        searchHint = json.getString("searchHint")
        // Same pattern as filters: styles is only assigned when a "styles" object exists.
        json.getJSON("styles")?.let { styles = Style.getStyles(it) }
        hideFilters = json.getBoolean("hideFilters")
        minSearchCharacters = json.getInteger("minSearchCharacters")
        instantSearch = json.getBoolean("instantSearch")
        // Unlike transportType, this match is exact and case-sensitive: "Regex" gives null, while
        // "regex" gives 1.
        searchType = when(json.getString("searchType")) {
            "none" -> 0
            "regex" -> 1
            "like" -> 2
            "equal" -> 3
            else -> null
        }
        // Uses the same string-to-code table as searchType, also case-sensitive.
        filterType = when(json.getString("filterType")) {
            "none" -> 0
            "regex" -> 1
            "like" -> 2
            "equal" -> 3
            else -> null
        }
        // Exact match as well: "inside" gives ICON_TYPE_INSIDE (0), "complete" gives
        // ICON_TYPE_COMPLETE (1), and anything else gives null.
        iconType = when(json.getString("iconType")) {
            "inside" -> ICON_TYPE_INSIDE
            "complete" -> ICON_TYPE_COMPLETE
            else -> null
        }
        searchSetting = json.getString("searchSetting")
        filterSetting = json.getString("filterSetting")
        // Points missing either coordinate are dropped instead of failing. For example,
        // [{latitude:1, longitude:2}, {latitude:3}] gives just Position(1.0, 2.0).
        val routeList = json.getListJSON("route")
        routeList?.let { list ->
            route = list.mapNotNull {
                val lat = it.getDouble("latitude")
                val lng = it.getDouble("longitude")
                if (lat != null && lng != null) { Position(lat, lng) } else { null }
            }
        }
        routeColor = json.getString("routeColor")
        queryParams = json.getListString("queryParams")
        makeRouteOfMarkers= json.getBoolean("makeRouteOfMarkers")
        showTraffic = json.getBoolean("showTraffic")
        // The three values are read on their own, so an initialPosition with only a zoom leaves
        // both coordinates null but still sets initialZoom.
        initialLatitude = json.getDouble("initialPosition", "latitude")
        initialLongitude = json.getDouble("initialPosition", "longitude")
        initialZoom = json.getDouble("initialPosition", "zoom")
        mapStyle = json.getString("mapStyle")
        visiblePaddingBottom = json.getString("visiblePaddingBottom")
        visiblePaddingLeft = json.getString("visiblePaddingLeft")
        visiblePaddingRight = json.getString("visiblePaddingRight")
        visiblePaddingTop = json.getString("visiblePaddingTop")
        routeTable = json.getString("routeTable")
        routeQuery = json.getString("routeQuery")
        routeQueryParams = json.getListString("routeQueryParams")
        routeLatField = json.getString("routeLatField")
        routeLonField = json.getString("routeLonField")
        // Case-sensitive exact match, and "showInfo" must keep its capital I: "showinfo" gives
        // null.
        clickReaction = when(json.getString("clickReaction")) {
            "showInfo" -> CLICK_REACTION_INFO
            "actionsAndInfo" -> CLICK_REACTION_ACTIONS_AND_INFO
            "actions" -> CLICK_REACTION_ACTIONS
            else -> null
        }
        onRectChange = json.getString("onRectChange")
        zoomOnUpdate = json.getBoolean("zoomOnUpdate")
        zoomedRadius = json.getDouble("zoomedRadius")
        enableClustering = json.getBoolean("enableClustering")
    }

    /**
     * Returns true when the base layer or at least one marker changed. Marker texts are changed in
     * place, so copies that share this markers list see the translated text too.
     */
    override suspend fun translate(translationStore: TranslationStore, language: String): Boolean {
        // Starts from the base result so that a true from Layer is not lost when no marker needs
        // translating.
        var result = super.translate(translationStore, language)

        markers?.forEach { marker ->
            val text = marker.origText ?: marker.text
            if (text != null) {
                // Markers whose text TranslationStore.containsTranslation does not accept are left
                // untouched and do not set result.
                if (TranslationStore.containsTranslation(text)) {
                    // The source text is stored before text is overwritten, so later calls can
                    // still reach it.
                    marker.origText = text
                    marker.text = translationStore.replaceInString(text, language)
                    result = true
                }
            }
        }
        return result
    }

    /**
     * Value fields are copied, valueMap entries are copied into the new instance's own ValueMap,
     * and filterOptions gets its own instance. All lists, including markers, filters, styles and
     * route, are shared with this layer.
     */
    override fun copy(): MapLayer {
        val newInstance = MapLayer()
        // Hands the new instance to Layer's copy for the base-class part before the map-specific
        // fields are set.
        super.copy(newInstance)
        newInstance.transportType = this.transportType
        newInstance.zoomedRegion = this.zoomedRegion
        newInstance.markerColor = this.markerColor
        newInstance.selectedMarkerColor = this.selectedMarkerColor
        newInstance.markerIcon = this.markerIcon
        newInstance.selectedMarkerIcon = this.selectedMarkerIcon
        // Lists and other references are shared with the copy, not duplicated;
        // changing a Marker through one layer shows in the other.
        newInstance.markers = this.markers
        newInstance.table = this.table
        newInstance.query = this.query
        // These assignments fill the ValueMap the new instance built for itself; they do not point
        // it at this layer's ValueMap.
        newInstance.valueMap.id = this.valueMap.id
        newInstance.valueMap.latitude = this.valueMap.latitude
        newInstance.valueMap.longitude = this.valueMap.longitude
        newInstance.valueMap.title = this.valueMap.title
        newInstance.valueMap.color = this.valueMap.color
        newInstance.valueMap.selectedColor = this.valueMap.selectedColor
        newInstance.valueMap.hideMarker = this.valueMap.hideMarker
        newInstance.valueMap.icon = this.valueMap.icon
        newInstance.valueMap.selectedIcon = this.valueMap.selectedIcon
        newInstance.valueMap.selected = this.valueMap.selected
        newInstance.showNode = this.showNode
        newInstance.itemActions = this.itemActions
        newInstance.filters = this.filters
        // The new instance gets its own FilterOptions (a data class copy), so merge() can change
        // it without touching this layer.
        newInstance.filterOptions = this.filterOptions.copy()
        newInstance.searchEnabled = this.searchEnabled
        newInstance.searchHint = this.searchHint
        newInstance.styles = this.styles
        newInstance.filterSetting = this.filterSetting
        newInstance.searchSetting = this.searchSetting
        newInstance.route = this.route
        newInstance.routeColor = this.routeColor
        newInstance.queryParams = this.queryParams
        newInstance.makeRouteOfMarkers = this.makeRouteOfMarkers
        newInstance.showTraffic = this.showTraffic
        newInstance.initialLatitude = this.initialLatitude
        newInstance.initialLongitude = this.initialLongitude
        newInstance.initialZoom = this.initialZoom
        newInstance.mapStyle = this.mapStyle
        newInstance.visiblePaddingLeft = this.visiblePaddingLeft
        newInstance.visiblePaddingBottom = this.visiblePaddingBottom
        newInstance.visiblePaddingRight = this.visiblePaddingRight
        newInstance.visiblePaddingTop = this.visiblePaddingTop
        newInstance.hideFilters = this.hideFilters
        newInstance.minSearchCharacters = this.minSearchCharacters
        newInstance.instantSearch = this.instantSearch
        newInstance.searchType = this.searchType
        newInstance.filterType = this.filterType
        newInstance.iconType = this.iconType
        newInstance.routeTable = this.routeTable
        newInstance.routeQuery = this.routeQuery
        newInstance.routeQueryParams = this.routeQueryParams
        newInstance.routeLatField = this.routeLatField
        newInstance.routeLonField = this.routeLonField
        newInstance.clickReaction = this.clickReaction
        newInstance.onRectChange = this.onRectChange
        newInstance.zoomOnUpdate = this.zoomOnUpdate
        newInstance.zoomedRadius = this.zoomedRadius
        newInstance.enableClustering = this.enableClustering
        return newInstance
    }

    /**
     * Never changes this layer or other. The result starts as a copy of this layer, and each
     * non-null option of other replaces the matching value. For example, markerColor "red" here
     * and null in other stays "red", while "blue" in other gives "blue". Lists in the result are
     * shared with whichever layer supplied them.
     */
    override fun merge(other: Layer): MapLayer {
        // Copying first is what keeps this layer unchanged, because every assignment below writes
        // into the copy and its own valueMap and filterOptions.
        val newInstance = this.copy()
        // The base-class fields are merged into the copy before the map-specific ones, whatever
        // type other is.
        super.merge(newInstance, other)
        // When other is some other kind of Layer, only the base merge above applies and every
        // map-specific field keeps this layer's value.
        if (other is MapLayer) {
            if (other.transportType != null ) {
                newInstance.transportType = other.transportType
            }
            if (other.zoomedRegion != null) {
                newInstance.zoomedRegion = other.zoomedRegion
            }
            if (other.markerColor != null ) {
                newInstance.markerColor = other.markerColor
            }
            if (other.selectedMarkerColor != null) {
                newInstance.selectedMarkerColor = other.selectedMarkerColor
            }
            if (other.markerIcon != null ) {
                newInstance.markerIcon = other.markerIcon
            }
            if (other.selectedMarkerIcon != null) {
                newInstance.selectedMarkerIcon = other.selectedMarkerIcon
            }
            // markers is only replaced by a non-empty list. A layer built from JSON without
            // "markers" holds an empty list, so it keeps this layer's markers instead of clearing
            // them.
            if (other.markers != null && !other.markers?.isEmpty()!!) {
                newInstance.markers = other.markers
            }
            if (other.table != null ) {
                newInstance.table = other.table
            }
            if (other.query != null ) {
                newInstance.query = other.query
            }
            // valueMap is merged entry by entry, so other may override just title while this
            // layer's latitude and longitude stay as they are.
            if (other.valueMap.id != null ) {
                newInstance.valueMap.id = other.valueMap.id
            }
            if (other.valueMap.latitude != null) {
                newInstance.valueMap.latitude = other.valueMap.latitude
            }
            if (other.valueMap.longitude != null) {
                newInstance.valueMap.longitude = other.valueMap.longitude
            }
            if (other.valueMap.title != null) {
                newInstance.valueMap.title = other.valueMap.title
            }
            if (other.valueMap.color != null) {
                newInstance.valueMap.color = other.valueMap.color
            }
            if (other.valueMap.selectedColor != null) {
                newInstance.valueMap.selectedColor = other.valueMap.selectedColor
            }
            if (other.valueMap.hideMarker != null) {
                newInstance.valueMap.hideMarker = other.valueMap.hideMarker
            }
            if (other.valueMap.icon != null) {
                newInstance.valueMap.icon = other.valueMap.icon
            }
            if (other.valueMap.selectedIcon != null) {
                newInstance.valueMap.selectedIcon = other.valueMap.selectedIcon
            }
            if (other.valueMap.selected != null) {
                newInstance.valueMap.selected = other.valueMap.selected
            }
            if (other.showNode != null ) {
                newInstance.showNode = other.showNode
            }
            if (other.showNode != null) {
                newInstance.showNode = other.showNode
            }
            if (other.itemActions != null) {
                newInstance.itemActions = other.itemActions
            }
            if (other.filters != null) {
                newInstance.filters = other.filters
            }
            // Merged field by field into the copy's own filterOptions.
            if (other.filterOptions.filterStyle != null) {
                newInstance.filterOptions.filterStyle = other.filterOptions.filterStyle
            }
            if (other.filterOptions.filterType != null) {
                newInstance.filterOptions.filterType = other.filterOptions.filterType
            }
            if (other.filterOptions.font != null) {
                newInstance.filterOptions.font = other.filterOptions.font
            }
            if (other.filterOptions.fontSize != null) {
                newInstance.filterOptions.fontSize = other.filterOptions.fontSize
            }
            if (other.searchEnabled != null) {
                newInstance.searchEnabled = other.searchEnabled
            }
            if (other.searchHint != null) {
                newInstance.searchHint = other.searchHint
            }
            if (other.styles != null) {
                newInstance.styles = other.styles
            }
            if (other.filterSetting != null) {
                newInstance.filterSetting = other.filterSetting
            }
            if (other.searchSetting != null) {
                newInstance.searchSetting = other.searchSetting
            }
            if (other.visiblePaddingLeft != null) {
                newInstance.visiblePaddingLeft = other.visiblePaddingLeft
            }
            if (other.visiblePaddingBottom != null) {
                newInstance.visiblePaddingBottom = other.visiblePaddingBottom
            }
            if (other.visiblePaddingRight != null) {
                newInstance.visiblePaddingRight = other.visiblePaddingRight
            }
            if (other.visiblePaddingTop != null) {
                newInstance.visiblePaddingTop = other.visiblePaddingTop
            }
            if (other.route != null ) {
                newInstance.route = other.route
            }
            if (other.routeColor != null) {
                newInstance.routeColor = other.routeColor
            }
            if (other.queryParams != null) {
                newInstance.queryParams = other.queryParams
            }
            if (other.makeRouteOfMarkers != null) {
                newInstance.makeRouteOfMarkers = other.makeRouteOfMarkers
            }
            if (other.showTraffic != null) {
                newInstance.showTraffic = other.showTraffic
            }
            if (other.initialLatitude != null) {
                newInstance.initialLatitude = other.initialLatitude
            }
            if (other.initialLongitude != null) {
                newInstance.initialLongitude = other.initialLongitude
            }
            if (other.initialZoom != null) {
                newInstance.initialZoom = other.initialZoom
            }
            if (other.mapStyle != null) {
                newInstance.mapStyle = other.mapStyle
            }
            if (other.hideFilters != null) {
                newInstance.hideFilters = other.hideFilters
            }
            if (other.minSearchCharacters != null) {
                newInstance.minSearchCharacters = other.minSearchCharacters
            }
            if (other.instantSearch != null) {
                newInstance.instantSearch = other.instantSearch
            }
            if (other.searchType != null) {
                newInstance.searchType = other.searchType
            }
            if (other.filterType != null) {
                newInstance.filterType = other.filterType
            }
            if (other.iconType != null) {
                newInstance.iconType = other.iconType
            }
            if (other.routeTable != null) {
                newInstance.routeTable = other.routeTable
            }
            if (other.routeQuery != null) {
                newInstance.routeQuery = other.routeQuery
            }
            if (other.routeQueryParams != null) {
                newInstance.routeQueryParams = other.routeQueryParams
            }
            if (other.routeLatField != null) {
                newInstance.routeLatField = other.routeLatField
            }
            if (other.routeLonField != null) {
                newInstance.routeLonField = other.routeLonField
            }
            if (other.clickReaction != null) {
                newInstance.clickReaction = other.clickReaction
            }
            if (other.onRectChange != null) {
                newInstance.onRectChange = other.onRectChange
            }
            if (other.zoomOnUpdate != null) {
                newInstance.zoomOnUpdate = other.zoomOnUpdate
            }
            if (other.zoomedRadius != null) {
                newInstance.zoomedRadius = other.zoomedRadius
            }
            if (other.enableClustering != null) {
                newInstance.enableClustering = other.enableClustering
            }
        }

        return newInstance
    }

    /**
     * One pin on the map. It is built either from a JSON object or from explicit values; both
     * paths leave origText and bitmap null.
     */
    class Marker {
        /**
         * Holds the untranslated text once translate() has run; while it is null, text is still
         * the source text.
         */
        var origText: String? = null
        var id: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var text: String? = null
        var color: String? = null
        var selectedColor: String? = null
        var selected: Boolean? = null
        var actions: List<Action>? = null
        var hidden: Boolean? = null
        var icon: String? = null
        var selectedIcon: String? = null
        /**
         * Not read from JSON and left out of equals and hashCode, so setting it never changes
         * marker equality.
         */
        var bitmap: BitmapDescriptor? = null

        /**
         * Missing keys leave the matching field null; there are no defaults apart from those in
         * getLatitude and getLongitude.
         */
        constructor(json: JSON) {
            id = json.getString("id")
            latitude = json.getDouble("latitude")
            longitude = json.getDouble("longitude")
            text = json.getString("text")
            color = json.getString("color")
            selectedColor = json.getString("selectedColor")
            selected = json.getBoolean("selected")
            actions = json.getActions("actions")
            hidden = json.getBoolean("hidden")
            icon = json.getString("icon")
            selectedIcon = json.getString("selectedIcon")
        }

        /**
         * Takes the same fields the JSON constructor reads, in the same order, for callers that
         * build markers from other data.
         */
        constructor(
            id: String?,
            latitude: Double?,
            longitude: Double?,
            text: String?,
            color: String?,
            selectedColor: String?,
            selected: Boolean?,
            actions: List<Action>?,
            hidden: Boolean?,
            icon: String?,
            selectedIcon: String?
        ) {
            this.id = id
            this.latitude = latitude
            this.longitude = longitude
            this.text = text
            this.color = color
            this.selectedColor = selectedColor
            this.selected = selected
            this.actions = actions
            this.hidden = hidden
            this.icon = icon
            this.selectedIcon = selectedIcon
        }

        // Latitude as a primitive, 0.0 when unset
        fun getLatitude(): Double {
            return latitude ?: 0.0
        }

        // Longitude as a primitive, 0.0 when unset
        fun getLongitude(): Double {
            return longitude ?: 0.0
        }

        /**
         * Compares every field except origText and bitmap. Because text is included, a marker no
         * longer equals its untranslated twin once translate() has replaced its text.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Marker
            if (id != other.id) return false
            if (latitude != other.latitude) return false
            if (longitude != other.longitude) return false
            if (text != other.text) return false
            if (color != other.color) return false
            if (selectedColor != other.selectedColor) return false
            if (selected != other.selected) return false
            if (actions != other.actions) return false
            if (hidden != other.hidden) return false
            if (icon != other.icon) return false
            if (selectedIcon != other.selectedIcon) return false
            return true
        }

        /**
         * Uses the same fields as equals, starting from latitude instead of id. The set of fields
         * matters for consistency with equals, but the order does not. A marker's hash changes
         * when translate() rewrites its text.
         */
        override fun hashCode(): Int {
            var result = latitude?.hashCode() ?: 0
            result = 31 * result + (id?.hashCode() ?: 0)
            result = 31 * result + (longitude?.hashCode() ?: 0)
            result = 31 * result + (text?.hashCode() ?: 0)
            result = 31 * result + (color?.hashCode() ?: 0)
            result = 31 * result + (selectedColor?.hashCode() ?: 0)
            result = 31 * result + (selected?.hashCode() ?: 0)
            result = 31 * result + (actions?.hashCode() ?: 0)
            result = 31 * result + (hidden?.hashCode() ?: 0)
            result = 31 * result + (icon?.hashCode() ?: 0)
            result = 31 * result + (selectedIcon?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Being a data class, two Positions with the same coordinates are equal, which is what the
     * route comparison in equals relies on.
     */
    data class Position(val latitude: Double, val longitude: Double)

    /**
     * Each entry holds the string read from the matching key under "valueMap", or null. copy() and
     * merge() handle the entries one by one.
     */
    class ValueMap {
        var id: String? = null
        var latitude: String? = null
        var longitude: String? = null
        var title: String? = null
        var color: String? = null
        var selectedColor: String? = null
        var hideMarker: String? = null
        var icon: String? = null
        var selectedIcon: String? = null
        var selected: String? = null
    }

    /**
     * Requires the exact same class and equal base-class fields before any map-specific field is
     * compared. List fields are compared element by element through the lists' own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as MapLayer

        if (transportType != other.transportType) return false
        if (zoomedRegion != other.zoomedRegion) return false
        if (markerColor != other.markerColor) return false
        if (selectedMarkerColor != other.selectedMarkerColor) return false
        if (markerIcon != other.markerIcon) return false
        if (selectedMarkerIcon != other.selectedMarkerIcon) return false
        if (markers != other.markers) return false
        if (table != other.table) return false
        if (query != other.query) return false
        if (valueMap != other.valueMap) return false
        if (showNode != other.showNode) return false
        if (itemActions != other.itemActions) return false
        if (filters != other.filters) return false
        // Whether this compares contents depends on FilterOptions' own equals; copy() gives the
        // copy its own instance.
        if (filterOptions != other.filterOptions) return false
        if (searchEnabled != other.searchEnabled) return false
        if (searchHint != other.searchHint) return false
        if (styles != other.styles) return false
        if (searchSetting != other.searchSetting) return false
        if (filterSetting != other.filterSetting) return false
        if (route != other.route) return false
        if (routeColor != other.routeColor) return false
        if (queryParams != other.queryParams) return false
        if (makeRouteOfMarkers != other.makeRouteOfMarkers) return false
        if (showTraffic != other.showTraffic) return false
        if (initialLatitude != other.initialLatitude) return false
        if (initialLongitude != other.initialLongitude) return false
        if (initialZoom != other.initialZoom) return false
        if (mapStyle != other.mapStyle) return false
        if (visiblePaddingLeft != other.visiblePaddingLeft) return false
        if (visiblePaddingBottom != other.visiblePaddingBottom) return false
        if (visiblePaddingRight != other.visiblePaddingRight) return false
        if (visiblePaddingTop != other.visiblePaddingTop) return false
        if (hideFilters != other.hideFilters) return false
        if (minSearchCharacters != other.minSearchCharacters) return false
        if (instantSearch != other.instantSearch) return false
        if (searchType != other.searchType) return false
        if (filterType != other.filterType) return false
        if (iconType != other.iconType) return false
        if (routeTable != other.routeTable) return false
        if (routeQuery != other.routeQuery) return false
        if (routeQueryParams != other.routeQueryParams) return false
        if (routeLatField != other.routeLatField) return false
        if (routeLonField != other.routeLonField) return false
        if (clickReaction != other.clickReaction) return false
        if (onRectChange != other.onRectChange) return false
        if (zoomOnUpdate != other.zoomOnUpdate) return false
        if (zoomedRadius != other.zoomedRadius) return false
        if (enableClustering != other.enableClustering) return false

        return true
    }

    /**
     * Combines the base hash with every field that equals compares, using the usual 31-multiplier
     * scheme. Int codes are added as their own value: transportType 1 adds 1 at its step, and null
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (transportType ?: 0)
        result = 31 * result + (zoomedRegion ?: 0)
        result = 31 * result + (markerColor?.hashCode() ?: 0)
        result = 31 * result + (selectedMarkerColor?.hashCode() ?: 0)
        result = 31 * result + (markerIcon?.hashCode() ?: 0)
        result = 31 * result + (selectedMarkerIcon?.hashCode() ?: 0)
        result = 31 * result + (markers?.hashCode() ?: 0)
        result = 31 * result + (table?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + valueMap.hashCode()
        result = 31 * result + (showNode?.hashCode() ?: 0)
        result = 31 * result + (itemActions?.hashCode() ?: 0)
        result = 31 * result + (filters?.hashCode() ?: 0)
        result = 31 * result + filterOptions.hashCode()
        result = 31 * result + (searchEnabled?.hashCode() ?: 0)
        result = 31 * result + (searchHint?.hashCode() ?: 0)
        result = 31 * result + (styles?.hashCode() ?: 0)
        result = 31 * result + (searchSetting?.hashCode() ?: 0)
        result = 31 * result + (filterSetting?.hashCode() ?: 0)
        result = 31 * result + (route?.hashCode() ?: 0)
        result = 31 * result + (routeColor?.hashCode() ?: 0)
        result = 31 * result + (queryParams?.hashCode() ?: 0)
        result = 31 * result + (makeRouteOfMarkers?.hashCode() ?: 0)
        result = 31 * result + (showTraffic?.hashCode() ?: 0)
        result = 31 * result + (initialLatitude?.hashCode() ?: 0)
        result = 31 * result + (initialLongitude?.hashCode() ?: 0)
        result = 31 * result + (initialZoom?.hashCode() ?: 0)
        result = 31 * result + (mapStyle?.hashCode() ?: 0)
        result = 31 * result + (visiblePaddingLeft?.hashCode() ?: 0)
        result = 31 * result + (visiblePaddingBottom?.hashCode() ?: 0)
        result = 31 * result + (visiblePaddingRight?.hashCode() ?: 0)
        result = 31 * result + (visiblePaddingTop?.hashCode() ?: 0)
        result = 31 * result + (hideFilters?.hashCode() ?: 0)
        result = 31 * result + (minSearchCharacters ?: 0)
        result = 31 * result + (instantSearch?.hashCode() ?: 0)
        result = 31 * result + (searchType ?: 0)
        result = 31 * result + (filterType ?: 0)
        result = 31 * result + (iconType ?: 0)
        result = 31 * result + (routeTable?.hashCode() ?: 0)
        result = 31 * result + (routeQuery?.hashCode() ?: 0)
        result = 31 * result + (routeQueryParams?.hashCode() ?: 0)
        result = 31 * result + (routeLatField?.hashCode() ?: 0)
        result = 31 * result + (routeLonField?.hashCode() ?: 0)
        result = 31 * result + (clickReaction?.hashCode() ?: 0)
        result = 31 * result + (onRectChange?.hashCode() ?: 0)
        result = 31 * result + (zoomOnUpdate?.hashCode() ?: 0)
        result = 31 * result + (zoomedRadius?.hashCode() ?: 0)
        result = 31 * result + (enableClustering?.hashCode() ?: 0)
        return result
    }

    /**
     * These are the codes the JSON constructor stores. The ones marked private can only be
     * produced inside this class and are not available to code that reads the fields.
     */
    companion object CREATOR {
        private const val TRANSPORT_TYPE_AUTO = 0
        private const val TRANSPORT_TYPE_FOOT = 1
        const val TRANSPORT_TYPE_NONE = 2

        const val ZOOMED_REGION_ALL = 0
        const val ZOOMED_REGION_PINS = 1
        const val ZOOMED_REGION_USER = 2
        private const val ZOOMED_REGION_NONE = 3

        const val CLICK_REACTION_INFO = 0
        const val CLICK_REACTION_ACTIONS_AND_INFO = 1
        const val CLICK_REACTION_ACTIONS = 2

        const val ICON_TYPE_INSIDE = 0
        const val ICON_TYPE_COMPLETE = 1
    }
}
