/*
 * Holds the settings for a layer that combines a map with a list of entries, read from a JSON
 * object into nullable fields where null means "not configured". The JSON constructor fills every
 * field except the orig* fields, which only translate() sets. copy() builds a fresh instance field
 * by field, and merge() overlays another layer's non-null values onto that copy, so neither input
 * object is reassigned. translate() swaps six display texts for their translated form and keeps
 * the untranslated source in the matching orig* field so later calls can translate again. equals()
 * and hashCode() compare the configured values and leave out the orig* fields.
 */
package de.syreren.layers.subLayer

import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.layers.Action
import de.syreren.layers.Layer

/**
 * Every field is nullable and starts as null; merge() treats null as "keep the other value", so a
 * field left unset never overwrites anything.
 */
class MapListLayer: Layer {
    /**
     * Data source settings: the table name, a query string and its parameter list, read from the
     * top-level keys of the same names.
     */
    var table: String? = null
    var query: String? = null
    var queryParams: List<String>? = null
    /**
     * The *Field properties come from the nested "valueMap" object and hold names of fields in the
     * queried data, not the displayed values themselves.
     */
    var titleField: String? = null
    var subtitleField: String? = null
    var latitudeField: String? = null
    var longitudeField: String? = null
    var hideMarkerField: String? = null
    var orderField: String? = null
    var contentField: String? = null
    var imageField: String? = null
    var audioGuideField: String? = null
    var activeColor: String? = null
    var clusterImage: String? = null
    var mapStyle: String? = null
    /**
     * Nullable Boolean, so three states are kept apart: true, false, and absent from the JSON,
     * which merge() treats as "do not override".
     */
    var orderByDistance: Boolean? = null
    /**
     * Built from the "filters" array, one Filter per element; stays null when the key yields no
     * list.
     */
    var filters: List<Filter>? = null
    /**
     * The three initial* values come from the nested "initialPosition" object, which also supplies
     * the zoom.
     */
    var initialLatitude: Double? = null
    var initialLongitude: Double? = null
    var initialZoom: Double? = null
    /**
     * Kept as raw JSON objects, unlike the title bar and main actions, which are converted to
     * Action lists when parsed.
     */
    var itemActions: List<JSON>? = null
    var filterSetting: String? = null
    var centerSetting: String? = null
    var zoomSetting: String? = null
    var dividerBackgroundColor: String? = null
    var dividerForegroundColor: String? = null
    /**
     * Only points that had both coordinates survive parsing, so every Position here has two
     * non-null values.
     */
    var route: List<MapLayer.Position>? = null
    var routeColor: String? = null
    var makeRouteOfMarkers: Boolean? = null
    var activePinImage: String? = null
    var inactivePinImage: String? = null
    var listItemType: String? = null
    var hideDivider: Boolean? = null
    var titleBarTitle: String? = null
    /**
     * Untranslated source of titleBarTitle; null until translate() finds translatable text, and
     * reset to null by merge() when the title is replaced.
     */
    var origTitleBarTitle: String? = null
    var titleBarBackground: String? = null
    var titleBarForeground: String? = null
    var titleBarShowBack: Boolean? = null
    var titleBarShowNext: Boolean? = null
    var titleBarBackActions: List<Action>? = null
    var titleBarNextActions: List<Action>? = null
    var titleBarLeftIcon: String? = null
    var titleBarLeftText: String? = null
    /**
     * Same role as origTitleBarTitle, for the left and right title bar texts below.
     */
    var origTitleBarLeftText: String? = null
    var titleBarRightIcon: String? = null
    var titleBarRightText: String? = null
    var origTitleBarRightText: String? = null
    var hideNonVisibleMarkers: Boolean? = null
    var disableClustering: Boolean? = null
    var disableGestures: Boolean? = null
    var lettersOnPins: Boolean? = null
    var mainHeadline: String? = null
    /**
     * origMainHeadline, origMainTitle and origMainSubtitle follow the same pattern for the three
     * main texts.
     */
    var origMainHeadline: String? = null
    var mainTitle: String? = null
    var origMainTitle: String? = null
    var mainSubtitle: String? = null
    var origMainSubtitle: String? = null
    var mainPin: String? = null
    var mainLatitude: Double? = null
    var mainLongitude: Double? = null
    var queryHeadline: String? = null
    var zoomToPoisCount: Int? = null
    /**
     * Each pair is a button text with the actions it triggers; parsing drops entries that lack
     * either part.
     */
    var mainActions: List<Pair<String, List<Action>>>? = null
    var showTraffic: Boolean? = null

    /**
     * Empty instance used by copy(), which then assigns every field itself.
     */
    constructor(): super() {
    }

    /**
     * The JSON getters return nullable values, so each field ends up null when its key yields
     * nothing; the two-argument getters read a key inside a nested object.
     */
    constructor(json: JSON): super(json) {
        this.table = json.getString("table")
        this.query = json.getString("query")
        this.queryParams = json.getListString("queryParams")
        // For example {"valueMap": {"title": "name"}} sets titleField to "name", the name of a
        // field in the queried data.
        this.titleField = json.getString("valueMap", "title")
        this.subtitleField = json.getString("valueMap", "subtitle")
        this.latitudeField = json.getString("valueMap", "latitude")
        this.longitudeField = json.getString("valueMap", "longitude")
        this.hideMarkerField = json.getString("valueMap", "hideMarker")
        this.orderField = json.getString("valueMap", "order")
        this.contentField = json.getString("valueMap", "content")
        this.imageField = json.getString("valueMap", "image")
        this.audioGuideField = json.getString("valueMap", "audioGuide")
        this.activeColor = json.getString("activeColor")
        this.clusterImage = json.getString("clusterImage")
        this.mapStyle = json.getString("mapStyle")
        this.orderByDistance = json.getBoolean("orderByDistance")
        // Each element of the array becomes a Filter, which reads its own keys in its constructor.
        this.filters = json.getListJSON("filters")?.map { Filter(it) }
        this.initialLatitude = json.getDouble("initialPosition", "latitude")
        this.initialLongitude = json.getDouble("initialPosition", "longitude")
        this.initialZoom = json.getDouble("initialPosition", "zoom")
        this.itemActions = json.getListJSON("itemActions")
        this.filterSetting = json.getString("filterSetting")
        this.centerSetting = json.getString("centerSetting")
        this.zoomSetting = json.getString("zoomSetting")
        this.dividerBackgroundColor = json.getString("dividerBackgroundColor")
        this.dividerForegroundColor = json.getString("dividerForegroundColor")
        // mapNotNull drops incomplete points: for [{"latitude": 1.0, "longitude": 2.0},
        // {"latitude": 3.0}] the route holds only Position(1.0, 2.0).
        this.route = json.getListJSON("route")?.mapNotNull { routePointJSON ->
            val latitude = routePointJSON.getDouble("latitude")
            val longitude = routePointJSON.getDouble("longitude")
            if (latitude != null && longitude != null) {
                MapLayer.Position(latitude, longitude)
            } else {
                null
            }
        }
        this.routeColor = json.getString("routeColor")
        this.makeRouteOfMarkers = json.getBoolean("makeRouteOfMarkers")
        this.activePinImage = json.getString("activePinImage")
        this.inactivePinImage = json.getString("inactivePinImage")
        this.listItemType = json.getString("listItemType")
        this.hideDivider = json.getBoolean("hideDivider")
        // Title bar settings all come from the nested "titleBar" object; the back and next actions
        // are converted to Action lists through getLayerActions.
        this.titleBarTitle = json.getString("titleBar", "title")
        this.titleBarBackground = json.getString("titleBar", "background")
        this.titleBarForeground = json.getString("titleBar", "foreground")
        this.titleBarShowBack = json.getBoolean("titleBar", "showBack")
        this.titleBarShowNext = json.getBoolean("titleBar", "showNext")
        this.titleBarBackActions = json.getLayerActions("titleBar", "backActions")
        this.titleBarNextActions = json.getLayerActions("titleBar", "nextActions")
        this.titleBarLeftIcon = json.getString("titleBar", "leftIcon")
        this.titleBarLeftText = json.getString("titleBar", "leftText")
        this.titleBarRightIcon = json.getString("titleBar", "rightIcon")
        this.titleBarRightText = json.getString("titleBar", "rightText")
        this.hideNonVisibleMarkers = json.getBoolean("hideNonVisibleMarkers")
        this.disableClustering = json.getBoolean("disableClustering")
        this.disableGestures = json.getBoolean("disableGestures")
        this.lettersOnPins = json.getBoolean("lettersOnPins")
        this.mainHeadline = json.getString("mainHeadline")
        this.mainTitle = json.getString("mainTitle")
        this.mainSubtitle = json.getString("mainSubtitle")
        this.mainPin = json.getString("mainPin")
        this.mainLatitude = json.getDouble("mainLatitude")
        this.mainLongitude = json.getDouble("mainLongitude")
        this.queryHeadline = json.getString("queryHeadline")
        this.zoomToPoisCount = json.getInteger("zoomToPoisCount")
        // Each element needs both "text" and "actions" to become a pair; an exception while
        // reading one element is logged and only that element is dropped, so the other entries are
        // still kept.
        this.mainActions = json.getListJSON("mainActions")?.mapNotNull { mainAction ->
            try {
                val title = mainAction.getString("text")
                val actions = mainAction.getLayerActions("actions")
                if (title != null && actions != null) {
                    title to actions
                } else {
                    null
                }
            } catch (e: Exception) {
                Logger.e(e, "Error getting main actions")
                null
            }
        }
        this.zoomToPoisCount = json.getInteger("zoomToPoisCount")
        this.showTraffic = json.getBoolean("showTraffic")
    }

    /**
     * Copies references, not contents: the lists and Filter objects are shared between this layer
     * and the copy, so changing a list's contents would show in both, but assigning a new field
     * value does not.
     */
    override fun copy(): MapListLayer {
        val layer = MapListLayer()
        // Inherited state is handled by the base class's copy(layer) before the subclass fields
        // are set.
        this.copy(layer)
        layer.table = this.table
        layer.query = this.query
        layer.queryParams = this.queryParams
        layer.titleField = this.titleField
        layer.subtitleField = this.subtitleField
        layer.latitudeField = this.latitudeField
        layer.longitudeField = this.longitudeField
        layer.hideMarkerField = this.hideMarkerField
        layer.orderField = this.orderField
        layer.contentField = this.contentField
        layer.imageField = this.imageField
        layer.audioGuideField = this.audioGuideField
        layer.activeColor = this.activeColor
        layer.clusterImage = this.clusterImage
        layer.mapStyle = this.mapStyle
        layer.orderByDistance = this.orderByDistance
        layer.filters = this.filters
        layer.initialLatitude = this.initialLatitude
        layer.initialLongitude = this.initialLongitude
        layer.initialZoom = this.initialZoom
        layer.itemActions = this.itemActions
        layer.filterSetting = this.filterSetting
        layer.centerSetting = this.centerSetting
        layer.zoomSetting = this.zoomSetting
        layer.dividerBackgroundColor = this.dividerBackgroundColor
        layer.dividerForegroundColor = this.dividerForegroundColor
        layer.route = this.route
        layer.routeColor = this.routeColor
        layer.makeRouteOfMarkers = this.makeRouteOfMarkers
        layer.activePinImage = this.activePinImage
        layer.inactivePinImage = this.inactivePinImage
        layer.listItemType = this.listItemType
        layer.hideDivider = this.hideDivider
        layer.titleBarTitle = this.titleBarTitle
        // The orig* fields are copied too, so a copy that was already translated can still be
        // translated again from its source text.
        layer.origTitleBarTitle = this.origTitleBarTitle
        layer.titleBarBackground = this.titleBarBackground
        layer.titleBarForeground = this.titleBarForeground
        layer.titleBarShowBack = this.titleBarShowBack
        layer.titleBarShowNext = this.titleBarShowNext
        layer.titleBarBackActions = this.titleBarBackActions
        layer.titleBarNextActions = this.titleBarNextActions
        layer.titleBarLeftIcon = this.titleBarLeftIcon
        layer.titleBarLeftText = this.titleBarLeftText
        layer.origTitleBarLeftText = this.origTitleBarLeftText
        layer.titleBarRightIcon = this.titleBarRightIcon
        layer.titleBarRightText = this.titleBarRightText
        layer.origTitleBarRightText = this.origTitleBarRightText
        layer.hideNonVisibleMarkers = this.hideNonVisibleMarkers
        layer.disableClustering = this.disableClustering
        layer.disableGestures = this.disableGestures
        layer.lettersOnPins = this.lettersOnPins
        layer.mainHeadline = this.mainHeadline
        layer.origMainHeadline = this.origMainHeadline
        layer.mainTitle = this.mainTitle
        layer.origMainTitle = this.origMainTitle
        layer.mainSubtitle = this.mainSubtitle
        layer.origMainSubtitle = this.origMainSubtitle
        layer.mainPin = this.mainPin
        layer.mainLatitude = this.mainLatitude
        layer.mainLongitude = this.mainLongitude
        layer.queryHeadline = this.queryHeadline
        layer.mainActions = this.mainActions
        layer.zoomToPoisCount = this.zoomToPoisCount
        layer.showTraffic = this.showTraffic
        return layer
    }

    /**
     * Starts from a copy of this layer and writes the other layer's non-null values over it, so
     * the other layer wins wherever it sets a value. If other is not a MapListLayer, only the base
     * class merge runs.
     */
    override fun merge(other: Layer): Layer {
        val layer = this.copy()
        // Base class fields are merged before the subclass fields.
        super.merge(layer, other)
        (other as? MapListLayer)?.let { otherLayer ->
            otherLayer.table?.let { layer.table = it }
            otherLayer.query?.let { layer.query = it }
            otherLayer.queryParams?.let { layer.queryParams = it }
            otherLayer.titleField?.let { layer.titleField = it }
            otherLayer.subtitleField?.let { layer.subtitleField = it }
            otherLayer.latitudeField?.let { layer.latitudeField = it }
            otherLayer.longitudeField?.let { layer.longitudeField = it }
            otherLayer.hideMarkerField?.let { layer.hideMarkerField = it }
            otherLayer.orderField?.let { layer.orderField = it }
            otherLayer.contentField?.let { layer.contentField = it }
            otherLayer.imageField?.let { layer.imageField = it }
            otherLayer.audioGuideField?.let { layer.audioGuideField = it }
            otherLayer.activeColor?.let { layer.activeColor = it }
            otherLayer.clusterImage?.let { layer.clusterImage = it }
            otherLayer.mapStyle?.let { layer.mapStyle = it }
            otherLayer.orderByDistance?.let { layer.orderByDistance = it }
            otherLayer.filters?.let { layer.filters = it }
            otherLayer.initialLatitude?.let { layer.initialLatitude = it }
            otherLayer.initialLongitude?.let { layer.initialLongitude = it }
            otherLayer.initialZoom?.let { layer.initialZoom = it }
            otherLayer.itemActions?.let { layer.itemActions = it }
            otherLayer.filterSetting?.let { layer.filterSetting = it }
            otherLayer.centerSetting?.let { layer.centerSetting = it }
            otherLayer.zoomSetting?.let { layer.zoomSetting = it }
            otherLayer.dividerBackgroundColor?.let { layer.dividerBackgroundColor = it }
            otherLayer.dividerForegroundColor?.let { layer.dividerForegroundColor = it }
            otherLayer.route?.let { layer.route = it }
            otherLayer.routeColor?.let { layer.routeColor = it }
            otherLayer.makeRouteOfMarkers?.let { layer.makeRouteOfMarkers = it }
            otherLayer.activePinImage?.let { layer.activePinImage = it }
            otherLayer.inactivePinImage?.let { layer.inactivePinImage = it }
            otherLayer.listItemType?.let { layer.listItemType = it }
            otherLayer.hideDivider?.let { layer.hideDivider = it }
            // Clearing the original makes the next translate() use the new title as its source;
            // otherwise the stored original of the old title would come back and overwrite the
            // merged value.
            otherLayer.titleBarTitle?.let { layer.titleBarTitle = it; layer.origTitleBarTitle = null }
            otherLayer.titleBarBackground?.let { layer.titleBarBackground = it }
            otherLayer.titleBarForeground?.let { layer.titleBarForeground = it }
            otherLayer.titleBarShowBack?.let { layer.titleBarShowBack = it }
            otherLayer.titleBarShowNext?.let { layer.titleBarShowNext = it }
            otherLayer.titleBarBackActions?.let { layer.titleBarBackActions = it }
            otherLayer.titleBarNextActions?.let { layer.titleBarNextActions = it }
            otherLayer.titleBarLeftIcon?.let { layer.titleBarLeftIcon = it }
            // The same reset is applied to the left and right texts and to the three main texts
            // below.
            otherLayer.titleBarLeftText?.let { layer.titleBarLeftText = it; layer.origTitleBarLeftText = null }
            otherLayer.titleBarRightIcon?.let { layer.titleBarRightIcon = it }
            otherLayer.titleBarRightText?.let { layer.titleBarRightText = it; layer.origTitleBarRightText = null }
            otherLayer.hideNonVisibleMarkers?.let { layer.hideNonVisibleMarkers = it }
            otherLayer.disableClustering?.let { layer.disableClustering = it }
            otherLayer.disableGestures?.let { layer.disableGestures = it }
            otherLayer.lettersOnPins?.let { layer.lettersOnPins = it }
            otherLayer.mainHeadline?.let { layer.mainHeadline = it; layer.origMainHeadline = null }
            otherLayer.mainTitle?.let { layer.mainTitle = it; layer.origMainTitle = null }
            otherLayer.mainSubtitle?.let { layer.mainSubtitle = it; layer.origMainSubtitle = null }
            otherLayer.mainPin?.let { layer.mainPin = it }
            otherLayer.mainLatitude?.let { layer.mainLatitude = it }
            otherLayer.mainLongitude?.let { layer.mainLongitude = it }
            otherLayer.queryHeadline?.let { layer.queryHeadline = it }
            otherLayer.mainActions?.let { layer.mainActions = it }
            otherLayer.zoomToPoisCount?.let { layer.zoomToPoisCount = it }
            otherLayer.showTraffic?.let { layer.showTraffic = it }
        }
        return layer
    }

    /**
     * For each of six texts the source is the stored original if present, else the current value.
     * When the store reports translatable content in the source, the source is kept in orig* and
     * the field becomes the translated string. Example: a title T with translatable content,
     * translated to language A, gives orig = T and the A text. A later call for language B starts
     * again from T, not from the A text. Text without translatable content is left as it is, and
     * its orig* stays null.
     */
    override suspend fun translate(translationStore: TranslationStore, language: String): Boolean {
        // Starting from the base result makes the method return true when the base class or any of
        // the six texts here was translated.
        var translated = super.translate(translationStore, language)

        (this.origTitleBarTitle ?: this.titleBarTitle)?.let { origTitleBarTitle ->
            if (TranslationStore.containsTranslation(origTitleBarTitle)) {
                // The original is stored before the field is overwritten, so the source is not
                // lost on the first translation.
                this.origTitleBarTitle = origTitleBarTitle
                this.titleBarTitle = translationStore.replaceInString(origTitleBarTitle, language)
                translated = true
            }
        }

        (this.origTitleBarLeftText ?: this.titleBarLeftText)?.let { origTitleBarLeftText ->
            if (TranslationStore.containsTranslation(origTitleBarLeftText)) {
                this.origTitleBarLeftText = origTitleBarLeftText
                this.titleBarLeftText = translationStore.replaceInString(origTitleBarLeftText, language)
                translated = true
            }
        }

        (this.origTitleBarRightText ?: this.titleBarRightText)?.let { origTitleBarRightText ->
            if (TranslationStore.containsTranslation(origTitleBarRightText)) {
                this.origTitleBarRightText = origTitleBarRightText
                this.titleBarRightText = translationStore.replaceInString(origTitleBarRightText, language)
                translated = true
            }
        }

        (this.origMainHeadline ?: this.mainHeadline)?.let { origMainHeadline ->
            if (TranslationStore.containsTranslation(origMainHeadline)) {
                this.origMainHeadline = origMainHeadline
                this.mainHeadline = translationStore.replaceInString(origMainHeadline, language)
                translated = true
            }
        }

        (this.origMainTitle ?: this.mainTitle)?.let { origMainTitle ->
            if (TranslationStore.containsTranslation(origMainTitle)) {
                this.origMainTitle = origMainTitle
                this.mainTitle = translationStore.replaceInString(origMainTitle, language)
                translated = true
            }
        }

        (this.origMainSubtitle ?: this.mainSubtitle)?.let { origMainSubtitle ->
            if (TranslationStore.containsTranslation(origMainSubtitle)) {
                this.origMainSubtitle = origMainSubtitle
                this.mainSubtitle = translationStore.replaceInString(origMainSubtitle, language)
                translated = true
            }
        }

        // False only if neither the base class nor any of the six texts changed.
        return translated
    }

    /**
     * Requires the exact same runtime class and equal base state, then compares every configured
     * field. The orig* fields are not compared, so two layers showing the same texts are equal
     * even if their untranslated sources differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        // Safe cast here because the javaClass check above already matched the runtime type.
        other as MapListLayer

        if (table != other.table) return false
        if (query != other.query) return false
        if (queryParams != other.queryParams) return false
        if (titleField != other.titleField) return false
        if (subtitleField != other.subtitleField) return false
        if (latitudeField != other.latitudeField) return false
        if (longitudeField != other.longitudeField) return false
        if (hideMarkerField != other.hideMarkerField) return false
        if (orderField != other.orderField) return false
        if (contentField != other.contentField) return false
        if (imageField != other.imageField) return false
        if (audioGuideField != other.audioGuideField) return false
        if (activeColor != other.activeColor) return false
        if (clusterImage != other.clusterImage) return false
        if (mapStyle != other.mapStyle) return false
        if (orderByDistance != other.orderByDistance) return false
        // List equality compares element by element, which for filters uses Filter.equals and so
        // compares contents.
        if (filters != other.filters) return false
        if (initialLatitude != other.initialLatitude) return false
        if (initialLongitude != other.initialLongitude) return false
        if (initialZoom != other.initialZoom) return false
        if (itemActions != other.itemActions) return false
        if (filterSetting != other.filterSetting) return false
        if (centerSetting != other.centerSetting) return false
        if (zoomSetting != other.zoomSetting) return false
        if (dividerBackgroundColor != other.dividerBackgroundColor) return false
        if (dividerForegroundColor != other.dividerForegroundColor) return false
        if (route != other.route) return false
        if (routeColor != other.routeColor) return false
        if (makeRouteOfMarkers != other.makeRouteOfMarkers) return false
        if (activePinImage != other.activePinImage) return false
        if (inactivePinImage != other.inactivePinImage) return false
        if (listItemType != other.listItemType) return false
        if (hideDivider != other.hideDivider) return false
        if (titleBarTitle != other.titleBarTitle) return false
        if (titleBarBackground != other.titleBarBackground) return false
        if (titleBarForeground != other.titleBarForeground) return false
        if (titleBarShowBack != other.titleBarShowBack) return false
        if (titleBarShowNext != other.titleBarShowNext) return false
        if (titleBarBackActions != other.titleBarBackActions) return false
        if (titleBarNextActions != other.titleBarNextActions) return false
        if (titleBarLeftIcon != other.titleBarLeftIcon) return false
        if (titleBarLeftText != other.titleBarLeftText) return false
        if (titleBarRightIcon != other.titleBarRightIcon) return false
        if (titleBarRightText != other.titleBarRightText) return false
        if (hideNonVisibleMarkers != other.hideNonVisibleMarkers) return false
        if (disableClustering != other.disableClustering) return false
        if (disableGestures != other.disableGestures) return false
        if (lettersOnPins != other.lettersOnPins) return false
        if (mainHeadline != other.mainHeadline) return false
        if (mainTitle != other.mainTitle) return false
        if (mainSubtitle != other.mainSubtitle) return false
        if (mainPin != other.mainPin) return false
        if (mainLatitude != other.mainLatitude) return false
        if (mainLongitude != other.mainLongitude) return false
        if (queryHeadline != other.queryHeadline) return false
        if (mainActions != other.mainActions) return false
        if (zoomToPoisCount != other.zoomToPoisCount) return false
        if (showTraffic != other.showTraffic) return false

        return true
    }

    /**
     * Covers the same fields as equals() and also leaves out orig*, so equal layers get equal
     * hashes. Each null field adds 0; each step multiplies the running result by 31 before adding,
     * so the order of fields matters.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (table?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (queryParams?.hashCode() ?: 0)
        result = 31 * result + (titleField?.hashCode() ?: 0)
        result = 31 * result + (subtitleField?.hashCode() ?: 0)
        result = 31 * result + (latitudeField?.hashCode() ?: 0)
        result = 31 * result + (longitudeField?.hashCode() ?: 0)
        result = 31 * result + (hideMarkerField?.hashCode() ?: 0)
        result = 31 * result + (orderField?.hashCode() ?: 0)
        result = 31 * result + (contentField?.hashCode() ?: 0)
        result = 31 * result + (imageField?.hashCode() ?: 0)
        result = 31 * result + (audioGuideField?.hashCode() ?: 0)
        result = 31 * result + (activeColor?.hashCode() ?: 0)
        result = 31 * result + (clusterImage?.hashCode() ?: 0)
        result = 31 * result + (mapStyle?.hashCode() ?: 0)
        result = 31 * result + (orderByDistance?.hashCode() ?: 0)
        result = 31 * result + (filters?.hashCode() ?: 0)
        result = 31 * result + (initialLatitude?.hashCode() ?: 0)
        result = 31 * result + (initialLongitude?.hashCode() ?: 0)
        result = 31 * result + (initialZoom?.hashCode() ?: 0)
        result = 31 * result + (itemActions?.hashCode() ?: 0)
        result = 31 * result + (filterSetting?.hashCode() ?: 0)
        result = 31 * result + (centerSetting?.hashCode() ?: 0)
        result = 31 * result + (zoomSetting?.hashCode() ?: 0)
        result = 31 * result + (dividerBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (dividerForegroundColor?.hashCode() ?: 0)
        result = 31 * result + (route?.hashCode() ?: 0)
        result = 31 * result + (routeColor?.hashCode() ?: 0)
        result = 31 * result + (makeRouteOfMarkers?.hashCode() ?: 0)
        result = 31 * result + (activePinImage?.hashCode() ?: 0)
        result = 31 * result + (inactivePinImage?.hashCode() ?: 0)
        result = 31 * result + (listItemType?.hashCode() ?: 0)
        result = 31 * result + (hideDivider?.hashCode() ?: 0)
        result = 31 * result + (titleBarTitle?.hashCode() ?: 0)
        result = 31 * result + (titleBarBackground?.hashCode() ?: 0)
        result = 31 * result + (titleBarForeground?.hashCode() ?: 0)
        result = 31 * result + (titleBarShowBack?.hashCode() ?: 0)
        result = 31 * result + (titleBarShowNext?.hashCode() ?: 0)
        result = 31 * result + (titleBarBackActions?.hashCode() ?: 0)
        result = 31 * result + (titleBarNextActions?.hashCode() ?: 0)
        result = 31 * result + (titleBarLeftIcon?.hashCode() ?: 0)
        result = 31 * result + (titleBarLeftText?.hashCode() ?: 0)
        result = 31 * result + (titleBarRightIcon?.hashCode() ?: 0)
        result = 31 * result + (titleBarRightText?.hashCode() ?: 0)
        result = 31 * result + (hideNonVisibleMarkers?.hashCode() ?: 0)
        result = 31 * result + (disableClustering?.hashCode() ?: 0)
        result = 31 * result + (disableGestures?.hashCode() ?: 0)
        result = 31 * result + (lettersOnPins?.hashCode() ?: 0)
        result = 31 * result + (mainHeadline?.hashCode() ?: 0)
        result = 31 * result + (mainTitle?.hashCode() ?: 0)
        result = 31 * result + (mainSubtitle?.hashCode() ?: 0)
        result = 31 * result + (mainPin?.hashCode() ?: 0)
        result = 31 * result + (mainLatitude?.hashCode() ?: 0)
        result = 31 * result + (mainLongitude?.hashCode() ?: 0)
        result = 31 * result + (queryHeadline?.hashCode() ?: 0)
        result = 31 * result + (mainActions?.hashCode() ?: 0)
        result = 31 * result + (zoomToPoisCount?.hashCode() ?: 0)
        result = 31 * result + (showTraffic?.hashCode() ?: 0)
        return result
    }

    /**
     * Read-only filter settings read from one JSON object when constructed; every property is null
     * when its key yields nothing. Filters are compared by value, so MapListLayer.equals treats
     * two filters lists with the same settings as equal.
     */
    class Filter(json: JSON) {
        val field: String? = json.getString("field")
        val value: String? = json.getString("value")
        val activeImage: String? = json.getString("activeImage")
        val inactiveImage: String? = json.getString("inactiveImage")
        val activePinImage: String? = json.getString("activePinImage")
        val inactivePinImage: String? = json.getString("inactivePinImage")
        val initiallySelected: Boolean? = json.getBoolean("initiallySelected")

        /**
         * Compares all seven properties, and requires the exact Filter class.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Filter

            if (field != other.field) return false
            if (value != other.value) return false
            if (activeImage != other.activeImage) return false
            if (inactiveImage != other.inactiveImage) return false
            if (activePinImage != other.activePinImage) return false
            if (inactivePinImage != other.inactivePinImage) return false
            if (initiallySelected != other.initiallySelected) return false

            return true
        }

        /**
         * Uses the same seven properties as equals(), combined with the factor 31 and 0 for null,
         * starting from field alone.
         */
        override fun hashCode(): Int {
            var result = field?.hashCode() ?: 0
            result = 31 * result + (value?.hashCode() ?: 0)
            result = 31 * result + (activeImage?.hashCode() ?: 0)
            result = 31 * result + (inactiveImage?.hashCode() ?: 0)
            result = 31 * result + (activePinImage?.hashCode() ?: 0)
            result = 31 * result + (inactivePinImage?.hashCode() ?: 0)
            result = 31 * result + (initiallySelected?.hashCode() ?: 0)
            return result
        }
    }
}
