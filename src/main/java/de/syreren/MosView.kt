/*
 * Holds the settings of one view: its identity, tab behaviour, colours and bar styling,
 * orientation, query settings, content and events. Every field is nullable, so a value that was
 * never set stays apart from one that was. An instance is filled either from the current JSON
 * shape, where each field reads a top-level key of its own name, or from an older shape with
 * renamed keys, flags under "extras" and a nested "style" block that mergeStyle resolves by
 * orientation and device type. merge layers another instance over this one field by field,
 * toTransferJSON writes every field back under the current key names, and equals and hashCode
 * cover the same full set of fields.
 */
package de.syreren

import de.syreren.enums.Orientation
import de.syreren.enums.ScaleType
import de.syreren.enums.TabbarLocation
import de.syreren.enums.TargetView
import de.syreren.enums.getScaleType

class MosView {
    /**
     * The two view kinds the type key can select; any other value leaves type null.
     */
    enum class Type {
        Tab,
        Layered
    }

    companion object {
        /**
         * Lowercases the input before matching, so "TAB", "Tab" and "tab" all give Tab. A null
         * input, or a string matching neither name, returns null instead of throwing, and callers
         * store that null as-is.
         */
        fun getType(type:String?): Type? {
            return when(type?.lowercase()) {
                "tab" -> Type.Tab
                "layered" -> Type.Layered
                else -> null
            }
        }
    }

    /**
     * Read from "includes" and then only copied by merge and written out by toTransferJSON; this
     * class does nothing else with the list.
     */
    var includes: List<String>? = null

    /**
     * Stays null when the key is missing or getType does not recognise the text, and merge treats
     * that null as "not set".
     */
    var type: Type? = null
    var name: String? = null
    var trackingKey: String? = null
    var target: TargetView? = null

    /**
     * Tab behaviour settings. In the old shape, activeTab and rootOnTabChange come from the
     * "extras" object, but allowSwipeBetweenTabs is never read there.
     */
    var allowSwipeBetweenTabs:Boolean? = null
    var activeTab:Int? = null
    var rootOnTabChange:Boolean? = null

    /**
     * Plain appearance strings stored as given. No colour or size parsing happens in this class.
     */
    var layout: String? = null
    var backgroundColor: String? = null
    var loadingSpinnerColor: String? = null
    var menuWidth: String? = null
    var statusbarBackgroundColor: String? = null

    var navbarDisabled: Boolean? = null
    var navbarHeight: String? = null
    var navbarElevation: Double? = null
    var navbarBackgroundColor: String? = null

    var bottombarBackgroundColor: String? = null
    var tabbarHeight:String? = null
    var tabbarLocation:TabbarLocation? = null
    var tabbarLayout:String? = null
    var tabbarBackgroundColor: String? = null
    var tabbarBackgroundImageActive:String? = null
    var tabbarBackgroundImageInactive:String? = null
    var tabbarBackgroundImageActiveScaleType:ScaleType? = null
    var tabbarBackgroundImageInactiveScaleType:ScaleType? = null

    var orientation: Orientation? = null
    var fullScreen:Boolean? = null
    var navbarLayout:String? = null
    var hideBackButton:Boolean? = null
    var keepAwake:Boolean? = null

    /**
     * The query-related fields are only read, merged and serialised here. No substitution using
     * the delimiters and no query execution happens in this class, and the old JSON shape leaves
     * all of them null.
     */
    var dynamicParams:JSON? = null
    var dynamicParamsLeadingDelimiter:String? = null
    var dynamicParamsTrailingDelimiter:String? = null
    var table:String? = null
    var query:String? = null
    var queryParams:List<String>? = null
    var fallbackQueryResult:JSON? = null

    /**
     * The content payload and the event list; merge replaces either one whole and never combines
     * its entries.
     */
    var contentBase:String? = null
    var content:JSON? = null
    var events:List<AFEvent>? = null

    /**
     * Builds from the current JSON shape only. Use the four-argument constructor for the older
     * shape.
     */
    constructor(json:JSON) {
        this.fillFromJson(json)
    }

    /**
     * Every field stays null, which makes this a neutral target that merge can fill from other
     * instances.
     */
    constructor()

    /**
     * Sets only type and content. All other fields stay null, so a later merge with a fuller
     * instance supplies the rest.
     */
    constructor(type: Type, content: JSON?) {
        this.type = type
        this.content = content
    }

    /**
     * isOld picks the parser. deviceType and isLandscape are used only on the old path, which
     * passes them to mergeStyle, and are ignored otherwise.
     */
    constructor(nodeJson:JSON, isOld:Boolean, deviceType:String, isLandscape:Boolean) {
        if(isOld) {
            fillFromOldJson(nodeJson, deviceType, isLandscape)
        } else {
            fillFromJson(nodeJson)
        }
    }

    /**
     * Assigns every field unconditionally, so calling this on a filled instance replaces earlier
     * values, absent keys included, instead of layering them. Use merge when only present values
     * should win.
     */
    private fun fillFromJson(json:JSON) {
        this.includes = json.getListString("includes")

        this.type = getType(json.getString("type"))
        this.name = json.getString("name")
        this.trackingKey = json.getString("trackingKey")
        // Enum-like fields go through dedicated getters, getAFTarget, getAFTabbarLocation,
        // getAFOrientation and the imported getScaleType, rather than getString.
        this.target = json.getAFTarget("target")

        this.allowSwipeBetweenTabs = json.getBoolean("allowSwipeBetweenTabs")
        this.activeTab = json.getInteger("activeTab")
        this.rootOnTabChange = json.getBoolean("rootOnTabChange")

        this.layout = json.getString("layout")
        this.backgroundColor = json.getString("backgroundColor")
        this.loadingSpinnerColor = json.getString("loadingSpinnerColor")
        this.menuWidth = json.getString("menuWidth")
        this.statusbarBackgroundColor = json.getString("statusbarBackgroundColor")

        this.navbarDisabled = json.getBoolean("navbarDisabled")
        this.navbarHeight = json.getString("navbarHeight")
        this.navbarElevation = json.getDouble("navbarElevation")
        this.navbarBackgroundColor = json.getString("navbarBackgroundColor")

        this.bottombarBackgroundColor = json.getString("bottombarBackgroundColor")
        this.tabbarHeight = json.getString("tabbarHeight")
        this.tabbarLocation = json.getAFTabbarLocation("tabbarLocation")
        this.tabbarLayout = json.getString("tabbarLayout")
        this.tabbarBackgroundColor = json.getString("tabbarBackgroundColor")
        this.tabbarBackgroundImageActive = json.getString("tabbarBackgroundImageActive")
        this.tabbarBackgroundImageInactive = json.getString("tabbarBackgroundImageInactive")
        this.tabbarBackgroundImageActiveScaleType = json.getScaleType("tabbarBackgroundImageActiveScaleType")
        this.tabbarBackgroundImageInactiveScaleType = json.getScaleType("tabbarBackgroundImageInactiveScaleType")

        this.orientation = json.getAFOrientation("orientation")
        this.fullScreen = json.getBoolean("fullScreen")
        this.navbarLayout = json.getString("navbarLayout")
        this.hideBackButton = json.getBoolean("hideBackButton")
        this.keepAwake = json.getBoolean("keepAwake")

        this.dynamicParams = json.getJSON("dynamicParams")
        this.dynamicParamsLeadingDelimiter = json.getString("dynamicParamsLeadingDelimiter")
        this.dynamicParamsTrailingDelimiter = json.getString("dynamicParamsTrailingDelimiter")
        this.table = json.getString("table")
        this.query = json.getString("query")
        this.queryParams = json.getListString("queryParams")
        this.fallbackQueryResult = json.getJSON("fallbackQueryResult")

        this.contentBase = json.getString("contentBase")
        this.content = json.getJSON("content")
        // getEvents runs only when an "events" entry exists; otherwise events stays null.
        // fillFromOldJson calls getEvents without this check.
        this.events = json.getEntry("events")?.let { json.getEvents("events") }
    }

    /**
     * Maps the older shape onto the same fields: "viewType" gives type, flags sit under "extras",
     * and styling comes from "style". includes, target, the query fields, contentBase and
     * allowSwipeBetweenTabs are never touched, so they keep their constructed null.
     */
    private fun fillFromOldJson(json:JSON, deviceType:String, isLandscape:Boolean) {
        // "url" only seeds name; a later "name" value overrides it, and when "name" is absent
        // the "url" value is kept.
        this.name = json.getString("url")
        this.trackingKey = json.getString("trackingKey")
        this.type = getType(json.getString("viewType"))

        this.content = json.getJSON("content")
        // Called without the getEntry presence check used by fillFromJson.
        this.events = json.getEvents("events")

        this.name = json.getString("name") ?: this.name

        // Two-key getters read the named key inside the "extras" object. A missing "extras" object
        // or key leaves the field with whatever the getter returns for absence.
        this.activeTab = json.getInteger("extras", "activeTab")
        this.hideBackButton = json.getBoolean("extras", "hideBackButton")
        this.keepAwake = json.getBoolean("extras", "keepAwake")
        this.rootOnTabChange = json.getBoolean("extras", "rootOnTabChange")

        // Without a "style" object the method stops here, and every styling field keeps its
        // constructed null.
        val style = json.getJSON("style") ?: return
        mergeStyle(style, deviceType, isLandscape)
    }

    // Looks up the device-specific value first, then falls back to the "default" entry
    private fun getStyleString(type:String, deviceType: String, specificJson:JSON?, defaultJson:JSON?):String? {
        // Only "tab7", "tab10" and "phone" have device keys; any other deviceType goes straight to
        // the "default" key. For one device key, the orientation block wins over the default
        // block. Example: for "phone", if portrait has menuWidth.default "200" and the default
        // block has menuWidth.phone "250", the result is "250", because the device key is tried in
        // both blocks before either "default" key.
        var deviceSpecific: String? = when(deviceType) {

            "tab7" -> {
                specificJson?.getString(type, "tab7")
                    ?: defaultJson?.getString(type, "tab7")
            }
            "tab10" -> {
                specificJson?.getString(type, "tab10")
                    ?: defaultJson?.getString(type, "tab10")
            }
            "phone" -> {
                specificJson?.getString(type, "phone")
                    ?: defaultJson?.getString(type, "phone")
            }
            else -> {
                null
            }

        }

        // Reached for unknown device types and for known ones with no value in either block. The
        // orientation block's "default" is tried before the default block's "default".
        if(deviceSpecific==null) {
            deviceSpecific = specificJson?.getString(type, "default")
                ?: defaultJson?.getString(type, "default")
        }

        return deviceSpecific
    }

    /**
     * Same lookup order as getStyleString, including the unknown-device shortcut, but for numeric
     * values; only navbarElevation uses it.
     */
    private fun getStyleDouble(type:String, deviceType: String, specificJson:JSON?, defaultJson:JSON?):Double? {
        var deviceSpecific: Double? = when(deviceType) {

            "tab7" -> {
                specificJson?.getDouble(type, "tab7")
                    ?: defaultJson?.getDouble(type, "tab7")
            }

            "tab10" -> {
                specificJson?.getDouble(type, "tab10")
                    ?: defaultJson?.getDouble(type, "tab10")
            }

            "phone" -> {
                specificJson?.getDouble(type, "phone")
                    ?: defaultJson?.getDouble(type, "phone")
            }

            else -> {
                null
            }

        }

        if(deviceSpecific==null) {
            deviceSpecific = specificJson?.getDouble(type, "default")
                ?: defaultJson?.getDouble(type, "default")
        }

        return deviceSpecific
    }

    /**
     * Public, so it can also restyle an existing instance. It returns without changes when
     * "content" is missing. Otherwise it overwrites every styling field, setting null where
     * neither block has a value, which differs from merge keeping old values on null.
     */
    fun mergeStyle(style:JSON, deviceType:String, isLandscape:Boolean) {
        val content = style.getJSON("content") ?: return

        val default = content.getJSON("default")
        // isLandscape picks which block overrides "default". The other orientation block is never
        // consulted, even as a fallback.
        val portraitOrLandscape = if(isLandscape) {
            content.getJSON("landscape")
        } else {
            content.getJSON("portrait")
        }

        this.backgroundColor = portraitOrLandscape?.getString("backgroundColor")
            ?: default?.getString("backgroundColor")
        this.loadingSpinnerColor = portraitOrLandscape?.getString("loadingSpinnerColor")
            ?: default?.getString("loadingSpinnerColor")
        this.statusbarBackgroundColor = portraitOrLandscape?.getString("statusbarBackgroundColor")
            ?: default?.getString("statusbarBackgroundColor")

        // Elvis falls through only on null, so an explicit false in the orientation block beats
        // true in the default block.
        this.navbarDisabled = portraitOrLandscape?.getBoolean("navbarDisabled")
            ?: default?.getBoolean("navbarDisabled")
        this.bottombarBackgroundColor = portraitOrLandscape?.getString("bottombarBackgroundColor")
            ?: default?.getString("bottombarBackgroundColor")

        this.tabbarLocation = portraitOrLandscape?.getAFTabbarLocation("tabbarLocation")
            ?: default?.getAFTabbarLocation("tabbarLocation")
        this.tabbarLayout = portraitOrLandscape?.getString("tabbarLayout")
            ?: default?.getString("tabbarLayout")
        this.fullScreen = portraitOrLandscape?.getBoolean("fullScreen")
            ?: default?.getBoolean("fullScreen")
        this.tabbarBackgroundColor = portraitOrLandscape?.getString("tabbarBackgroundColor")
            ?: default?.getString("tabbarBackgroundColor")
        this.tabbarBackgroundImageActive = portraitOrLandscape?.getString("tabbarBackgroundImageActive")
            ?: default?.getString("tabbarBackgroundImageActive")
        this.tabbarBackgroundImageInactive = portraitOrLandscape?.getString("tabbarBackgroundImageInactive")
            ?: default?.getString("tabbarBackgroundImageInactive")
        this.tabbarBackgroundImageActiveScaleType = portraitOrLandscape?.getScaleType("tabbarBackgroundImageActiveScaleType")
            ?: default?.getScaleType("tabbarBackgroundImageActiveScaleType")
        this.tabbarBackgroundImageInactiveScaleType = portraitOrLandscape?.getScaleType("tabbarBackgroundImageInactiveScaleType")
            ?: default?.getScaleType("tabbarBackgroundImageInactiveScaleType")


        // Device-dependent fields go through getStyleString. Their JSON keys differ from the field
        // names: "layoutName" feeds layout, and the plural "navbarHeights" and "tabbarHeights"
        // feed the height fields.
        this.layout = getStyleString("layoutName", deviceType, portraitOrLandscape, default)
        this.menuWidth = getStyleString("menuWidth", deviceType, portraitOrLandscape, default)
        this.navbarLayout = getStyleString("navbarLayout", deviceType, portraitOrLandscape, default)
        this.navbarHeight = getStyleString("navbarHeights", deviceType, portraitOrLandscape, default)
        // Resolved only by orientation, not by device type, unlike the fields around it.
        this.navbarBackgroundColor = portraitOrLandscape?.getString("navbarBackgroundColor")
            ?: default?.getString("navbarBackgroundColor")
        this.tabbarHeight = getStyleString("tabbarHeights", deviceType, portraitOrLandscape, default)
        this.navbarElevation = getStyleDouble("navbarElevation", deviceType, portraitOrLandscape, default)

        // Orientation is read only from the "default" block, never from the landscape or portrait
        // block. It tries the device key first and then the "default" key. For an unknown
        // deviceType the when gives null, so only the "default" key is used.
        this.orientation = when(deviceType) {
            "tab7" -> {
                default?.getAFOrientation("orientation","tab7")
            }
            "tab10" -> {
                default?.getAFOrientation("orientation","tab10")
            }
            "phone" -> {
                default?.getAFOrientation("orientation","phone")
            }

            else -> {null}
        } ?: default?.getAFOrientation("orientation","default")
    }

    /**
     * Writes every field, nulls included, under the same key names fillFromJson reads. How nulls,
     * enums and events are rendered depends on JSON.toJSONString. A null result from that call
     * becomes the literal "{}".
     */
    fun toTransferJSON():String {
        return JSON(mapOf(
            "includes" to this.includes,

            "type" to this.type,
            "name" to this.name,
            "trackingKey" to this.trackingKey,
            "target" to this.target,

            "allowSwipeBetweenTabs" to this.allowSwipeBetweenTabs,
            "activeTab" to this.activeTab,
            "rootOnTabChange" to this.rootOnTabChange,

            "layout" to layout,
            "backgroundColor" to this.backgroundColor,
            "loadingSpinnerColor" to this.loadingSpinnerColor,
            "menuWidth" to this.menuWidth,
            "statusbarBackgroundColor" to this.statusbarBackgroundColor,

            "navbarDisabled" to this.navbarDisabled,
            "navbarHeight" to this.navbarHeight,
            "navbarElevation" to this.navbarElevation,
            "navbarBackgroundColor" to this.navbarBackgroundColor,

            "bottombarBackgroundColor" to this.bottombarBackgroundColor,
            "tabbarHeight" to this.tabbarHeight,
            "tabbarLocation" to this.tabbarLocation,
            "tabbarLayout" to this.tabbarLayout,
            "tabbarBackgroundColor" to this.tabbarBackgroundColor,
            "tabbarBackgroundImageActive" to this.tabbarBackgroundImageActive,
            "tabbarBackgroundImageInactive" to this.tabbarBackgroundImageInactive,
            "tabbarBackgroundImageActiveScaleType" to this.tabbarBackgroundImageActiveScaleType,
            "tabbarBackgroundImageInactiveScaleType" to this.tabbarBackgroundImageInactiveScaleType,

            "orientation" to this.orientation,
            "fullScreen" to this.fullScreen,
            "navbarLayout" to this.navbarLayout,
            "hideBackButton" to this.hideBackButton,
            "keepAwake" to this.keepAwake,

            "dynamicParams" to this.dynamicParams,
            "dynamicParamsLeadingDelimiter" to this.dynamicParamsLeadingDelimiter,
            "dynamicParamsTrailingDelimiter" to this.dynamicParamsTrailingDelimiter,
            "table" to this.table,
            "query" to this.query,
            "queryParams" to this.queryParams,
            "fallbackQueryResult" to this.fallbackQueryResult,

            "contentBase" to this.contentBase,
            "content" to this.content,
            "events" to this.events,
        )).toJSONString() ?: "{}"
    }

    /**
     * Field-wise overlay. A null other is a no-op; each non-null field of other overwrites this
     * one's, and null fields keep the current value. Example: with this.backgroundColor "#fff" and
     * other.backgroundColor null but other.keepAwake false, backgroundColor stays "#fff" and
     * keepAwake becomes false. Lists and JSON objects are replaced whole.
     */
    fun merge(other:MosView?) {
        if(other==null) {
            return
        }

        other.includes?.let { this.includes = it }

        other.type?.let { this.type = it }
        other.name?.let { this.name = it }
        other.trackingKey?.let { this.trackingKey = it }
        other.target?.let { this.target = it }

        other.allowSwipeBetweenTabs?.let { this.allowSwipeBetweenTabs = it }
        other.activeTab?.let { this.activeTab = it }
        other.rootOnTabChange?.let { this.rootOnTabChange = it }

        other.layout?.let { this.layout = it }
        other.backgroundColor?.let { this.backgroundColor = it }
        other.loadingSpinnerColor?.let { this.loadingSpinnerColor = it }
        other.menuWidth?.let { this.menuWidth = it }
        other.statusbarBackgroundColor?.let { this.statusbarBackgroundColor = it }

        other.navbarDisabled?.let { this.navbarDisabled = it }
        other.navbarHeight?.let { this.navbarHeight = it }
        other.navbarElevation?.let { this.navbarElevation = it }
        other.navbarBackgroundColor?.let { this.navbarBackgroundColor = it }

        other.bottombarBackgroundColor?.let { this.bottombarBackgroundColor = it }
        other.tabbarHeight?.let { this.tabbarHeight = it }
        other.tabbarLocation?.let { this.tabbarLocation = it }
        other.tabbarLayout?.let { this.tabbarLayout = it }
        other.tabbarBackgroundColor?.let { this.tabbarBackgroundColor = it }
        other.tabbarBackgroundImageActive?.let { this.tabbarBackgroundImageActive = it }
        other.tabbarBackgroundImageInactive?.let { this.tabbarBackgroundImageInactive = it }
        other.tabbarBackgroundImageActiveScaleType?.let { this.tabbarBackgroundImageActiveScaleType = it }
        other.tabbarBackgroundImageInactiveScaleType?.let { this.tabbarBackgroundImageInactiveScaleType = it }

        other.orientation?.let { this.orientation = it }
        other.fullScreen?.let { this.fullScreen = it }
        other.navbarLayout?.let { this.navbarLayout = it }
        other.hideBackButton?.let { this.hideBackButton = it }
        other.keepAwake?.let { this.keepAwake = it }

        other.dynamicParams?.let { this.dynamicParams = it }
        other.dynamicParamsLeadingDelimiter?.let { this.dynamicParamsLeadingDelimiter = it }
        other.dynamicParamsTrailingDelimiter?.let { this.dynamicParamsTrailingDelimiter = it }
        other.table?.let { this.table = it }
        other.query?.let { this.query = it }
        other.queryParams?.let { this.queryParams = it }
        other.fallbackQueryResult?.let { this.fallbackQueryResult = it }

        other.contentBase?.let { this.contentBase = it }
        other.content?.let { this.content = it }
        other.events?.let { this.events = it }
    }

    /**
     * The javaClass check, rather than an is-check, means an instance of a subclass never equals a
     * plain MosView. Every field is then compared with ==, so JSON content and events count as
     * equal only as far as their own equals says.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MosView

        if (includes != other.includes) return false
        if (type != other.type) return false
        if (name != other.name) return false
        if (trackingKey != other.trackingKey) return false
        if (target != other.target) return false
        if (allowSwipeBetweenTabs != other.allowSwipeBetweenTabs) return false
        if (activeTab != other.activeTab) return false
        if (rootOnTabChange != other.rootOnTabChange) return false
        if (layout != other.layout) return false
        if (backgroundColor != other.backgroundColor) return false
        if (loadingSpinnerColor != other.loadingSpinnerColor) return false
        if (menuWidth != other.menuWidth) return false
        if (statusbarBackgroundColor != other.statusbarBackgroundColor) return false
        if (navbarDisabled != other.navbarDisabled) return false
        if (navbarHeight != other.navbarHeight) return false
        if (navbarElevation != other.navbarElevation) return false
        if (navbarBackgroundColor != other.navbarBackgroundColor) return false
        if (bottombarBackgroundColor != other.bottombarBackgroundColor) return false
        if (tabbarHeight != other.tabbarHeight) return false
        if (tabbarLocation != other.tabbarLocation) return false
        if (tabbarLayout != other.tabbarLayout) return false
        if (tabbarBackgroundColor != other.tabbarBackgroundColor) return false
        if (tabbarBackgroundImageActive != other.tabbarBackgroundImageActive) return false
        if (tabbarBackgroundImageInactive != other.tabbarBackgroundImageInactive) return false
        if (tabbarBackgroundImageActiveScaleType != other.tabbarBackgroundImageActiveScaleType) return false
        if (tabbarBackgroundImageInactiveScaleType != other.tabbarBackgroundImageInactiveScaleType) return false
        if (orientation != other.orientation) return false
        if (fullScreen != other.fullScreen) return false
        if (navbarLayout != other.navbarLayout) return false
        if (hideBackButton != other.hideBackButton) return false
        if (keepAwake != other.keepAwake) return false
        if (dynamicParams != other.dynamicParams) return false
        if (dynamicParamsLeadingDelimiter != other.dynamicParamsLeadingDelimiter) return false
        if (dynamicParamsTrailingDelimiter != other.dynamicParamsTrailingDelimiter) return false
        if (table != other.table) return false
        if (query != other.query) return false
        if (queryParams != other.queryParams) return false
        if (fallbackQueryResult != other.fallbackQueryResult) return false
        if (contentBase != other.contentBase) return false
        if (content != other.content) return false
        if (events != other.events) return false

        return true
    }

    /**
     * Combines the same fields equals compares, in the same order, so equal instances hash
     * equally. All fields are mutable, so changing one after storing the instance in a hash-based
     * collection changes its hash. activeTab adds its Int value directly, which matches
     * Int.hashCode, and multiplying by 31 simply wraps on overflow.
     */
    override fun hashCode(): Int {
        var result = includes?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (trackingKey?.hashCode() ?: 0)
        result = 31 * result + (target?.hashCode() ?: 0)
        result = 31 * result + (allowSwipeBetweenTabs?.hashCode() ?: 0)
        result = 31 * result + (activeTab ?: 0)
        result = 31 * result + (rootOnTabChange?.hashCode() ?: 0)
        result = 31 * result + (layout?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (loadingSpinnerColor?.hashCode() ?: 0)
        result = 31 * result + (menuWidth?.hashCode() ?: 0)
        result = 31 * result + (statusbarBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (navbarDisabled?.hashCode() ?: 0)
        result = 31 * result + (navbarHeight?.hashCode() ?: 0)
        result = 31 * result + (navbarElevation?.hashCode() ?: 0)
        result = 31 * result + (navbarBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (bottombarBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (tabbarHeight?.hashCode() ?: 0)
        result = 31 * result + (tabbarLocation?.hashCode() ?: 0)
        result = 31 * result + (tabbarLayout?.hashCode() ?: 0)
        result = 31 * result + (tabbarBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (tabbarBackgroundImageActive?.hashCode() ?: 0)
        result = 31 * result + (tabbarBackgroundImageInactive?.hashCode() ?: 0)
        result = 31 * result + (tabbarBackgroundImageActiveScaleType?.hashCode() ?: 0)
        result = 31 * result + (tabbarBackgroundImageInactiveScaleType?.hashCode() ?: 0)
        result = 31 * result + (orientation?.hashCode() ?: 0)
        result = 31 * result + (fullScreen?.hashCode() ?: 0)
        result = 31 * result + (navbarLayout?.hashCode() ?: 0)
        result = 31 * result + (hideBackButton?.hashCode() ?: 0)
        result = 31 * result + (keepAwake?.hashCode() ?: 0)
        result = 31 * result + (dynamicParams?.hashCode() ?: 0)
        result = 31 * result + (dynamicParamsLeadingDelimiter?.hashCode() ?: 0)
        result = 31 * result + (dynamicParamsTrailingDelimiter?.hashCode() ?: 0)
        result = 31 * result + (table?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (queryParams?.hashCode() ?: 0)
        result = 31 * result + (fallbackQueryResult?.hashCode() ?: 0)
        result = 31 * result + (contentBase?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (events?.hashCode() ?: 0)
        return result
    }
}
