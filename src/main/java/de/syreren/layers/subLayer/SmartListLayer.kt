/*
 * Parses a JSON layout description into the settings of a list layer, and can translate, copy and
 * merge those settings. The constructor reads each setting from the JSON. It turns string options
 * such as alignment or sort order into the Int codes of the companion object, and leaves a field
 * null when the key gives no value or the value matches no option. translate rewrites searchHint,
 * noDataText and the filter texts for a language, and keeps the untranslated originals in the
 * orig* fields so it can run again for another language. copy builds a blank instance through the
 * private constructor and transfers the fields; merge starts from such a copy and lets each
 * non-null field of another SmartListLayer win. equals and hashCode cover the same fields and
 * leave out the kept originals.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.enums.ScaleType
import de.syreren.enums.getScaleType
import de.syreren.layers.Layer
import java.util.Locale

class SmartListLayer : Layer {
    /**
     * Holds one optional string for each part of a list item, read from the layout JSON. All 21
     * entries start null and are set by the constructor, copy and merge. equals and hashCode go
     * through every entry in the same order, so two maps are equal only when each pair of entries
     * matches, with null matching null.
     */
    class ValueMap {
        var idField: String? = null
        var title: String? = null
        var subTitle: String? = null
        var text: String? = null
        var rightText: String? = null
        var image: String? = null
        var fallbackImage: String? = null
        var imageText: String? = null
        var isUnread: String? = null
        var isFavorite: String? = null
        var section: String? = null

        var centerImage: String? = null
        var centerImageFirstLine: String? = null
        var centerImageSecondLine: String? = null
        var leftImage: String? = null
        var unreadImage: String? = null
        var rightImage: String? = null
        var sortField: String? = null

        var latitude: String? = null
        var longitude: String? = null
        var trackingKey: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ValueMap

            if (idField != other.idField) return false
            if (title != other.title) return false
            if (subTitle != other.subTitle) return false
            if (text != other.text) return false
            if (rightText != other.rightText) return false
            if (image != other.image) return false
            if (fallbackImage != other.fallbackImage) return false
            if (imageText != other.imageText) return false
            if (isUnread != other.isUnread) return false
            if (isFavorite != other.isFavorite) return false
            if (section != other.section) return false
            if (centerImage != other.centerImage) return false
            if (centerImageFirstLine != other.centerImageFirstLine) return false
            if (centerImageSecondLine != other.centerImageSecondLine) return false
            if (leftImage != other.leftImage) return false
            if (unreadImage != other.unreadImage) return false
            if (rightImage != other.rightImage) return false
            if (sortField != other.sortField) return false
            if (latitude != other.latitude) return false
            if (longitude != other.longitude) return false
            if (trackingKey != other.trackingKey) return false

            return true
        }

        /**
         * Folds the entries in the order equals checks them: at each step it multiplies by 31 and
         * adds the entry's hash, or 0 for null. For example, with only idField set, the result is
         * idField's hash times 31 to the 20th power, which overflows Int and wraps around;
         * hashCode allows that.
         */
        override fun hashCode(): Int {
            var result = idField?.hashCode() ?: 0
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (subTitle?.hashCode() ?: 0)
            result = 31 * result + (text?.hashCode() ?: 0)
            result = 31 * result + (rightText?.hashCode() ?: 0)
            result = 31 * result + (image?.hashCode() ?: 0)
            result = 31 * result + (fallbackImage?.hashCode() ?: 0)
            result = 31 * result + (imageText?.hashCode() ?: 0)
            result = 31 * result + (isUnread?.hashCode() ?: 0)
            result = 31 * result + (isFavorite?.hashCode() ?: 0)
            result = 31 * result + (section?.hashCode() ?: 0)
            result = 31 * result + (centerImage?.hashCode() ?: 0)
            result = 31 * result + (centerImageFirstLine?.hashCode() ?: 0)
            result = 31 * result + (centerImageSecondLine?.hashCode() ?: 0)
            result = 31 * result + (leftImage?.hashCode() ?: 0)
            result = 31 * result + (unreadImage?.hashCode() ?: 0)
            result = 31 * result + (rightImage?.hashCode() ?: 0)
            result = 31 * result + (sortField?.hashCode() ?: 0)
            result = 31 * result + (latitude?.hashCode() ?: 0)
            result = 31 * result + (longitude?.hashCode() ?: 0)
            result = 31 * result + (trackingKey?.hashCode() ?: 0)
            return result
        }
    }
    /**
     * Describes one action of a cell, read from a JSON object: two image URLs, the values of
     * "hiddenField" and "activeField", and two action lists. The constructor is private, so
     * instances come only from getCellActions. A key that gives no value leaves its property null.
     */
    class CellAction private constructor(json: JSON) {
        var imageUrl: String? = json.getString("imageURL")
        var activeImageUrl: String? = json.getString("activeImageURL")
        var hiddenField: String? = json.getString("hiddenField")
        var activeField: String? = json.getString("activeField")
        /**
         * Both action lists are copied into new MutableLists, so editing them does not touch the
         * list that getListJSON returned.
         */
        var actions: MutableList<JSON>? = json.getListJSON("actions")?.toMutableList()
        var activeActions: MutableList<JSON>? = json.getListJSON("activeActions")?.toMutableList()

        /**
         * The action lists are compared with List equality, which compares elements pairwise in
         * order, so the same actions in another order make two CellActions unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as CellAction

            if (imageUrl != other.imageUrl) return false
            if (activeImageUrl != other.activeImageUrl) return false
            if (hiddenField != other.hiddenField) return false
            if (activeField != other.activeField) return false
            if (actions != other.actions) return false
            if (activeActions != other.activeActions) return false

            return true
        }

        override fun hashCode(): Int {
            var result = imageUrl?.hashCode() ?: 0
            result = 31 * result + (activeImageUrl?.hashCode() ?: 0)
            result = 31 * result + (hiddenField?.hashCode() ?: 0)
            result = 31 * result + (activeField?.hashCode() ?: 0)
            result = 31 * result + (actions?.hashCode() ?: 0)
            result = 31 * result + (activeActions?.hashCode() ?: 0)
            return result
        }

        companion object {
            /**
             * Returns null when json is null or getListJSON() yields no list. Otherwise it maps
             * each element to a CellAction in order, so an empty list gives an empty result rather
             * than null.
             */
            fun getCellActions(json: JSON?): List<CellAction>? {
                if (json == null) return null
                val list = json.getListJSON() ?: return null

                return list.map { CellAction(it) }
            }
        }
    }

    /**
     * Never replaced within this class: the constructor, copy and merge fill the entries of this
     * instance in place.
     */
    var valueMap: ValueMap = ValueMap()
    /**
     * Filled in place like valueMap. The constructor gives its filterType and filterStyle plain 0
     * or 1 from strings, not the companion constants.
     */
    var filterOptions: FilterOptions = FilterOptions()

    var table: String? = null
    var query: String? = null
    var standardLayout: String? = null
    var template: String? = null
    var layoutField: String? = null
    var adOffset: Int? = null
    var adInterval: Int? = null
    var adUrl: String? = null
    var adTable: String? = null
    var adQuery: String? = null
    /**
     * A fresh MutableList built from the parsed JSON list. copy and merge pass this same list
     * object on rather than cloning it.
     */
    var adQueryParams: MutableList<String>? = null
    var adTemplate: String? = null
    var adLayout: String? = null
    var adHeight: String? = null
    /**
     * Holds the Filter objects whose display and noDataText translate rewrites in place.
     */
    var filters: List<Filter>? = null
    var showNode: String? = null
    var searchEnabled: Boolean? = null
    var searchHint: String? = null
    /**
     * The untranslated searchHint. translate sets it the first time it replaces searchHint and
     * uses it as the source on later calls. merge clears it when the other layer brings its own
     * searchHint.
     */
    var origSearchHint: String? = null
    var activeFavoriteImage: String? = null
    var inactiveFavoriteImage: String? = null
    var unreadImage: String? = null
    var imageCruncherConfig: ImageCruncherComplexConfig? = null
    var styles: List<Style>? = null
    var displaysSectionsOnRight: Boolean? = null
    /**
     * One of the CELL_ACTIONS_ALIGN_* codes, or null when the JSON value is missing or is not
     * left, center, right or block (case ignored).
     */
    var cellActionsAlignment: Int? = null
    var cellActions: List<CellAction>? = null
    var centerImageAlpha: Double? = null
    var itemActions: MutableList<JSON>? = null
    var rightImageActions: MutableList<JSON>? = null

    var noDataText: String? = null
    /**
     * The untranslated noDataText, kept by translate and cleared by merge, following the same rule
     * as origSearchHint.
     */
    var origNoDataText: String? = null

    var overlayColor: String? = null
    /**
     * One of the OVERLAY_ALIGN_* codes from "top", "center" or "bottom" in any case, otherwise
     * null.
     */
    var overlayAlign: Int? = null

    var imagePaddingTop: Double? = null
    var imagePaddingLeft: Double? = null
    var imagePaddingBottom: Double? = null
    var imageScaleType: ScaleType? = null
    /**
     * ITEM_STYLE_FLAT or ITEM_STYLE_CARD from "flat" or "card" in any case, otherwise null.
     */
    var itemStyle: Int? = null

    var searchSetting: String? = null
    var filterSetting: String? = null
    var sortSetting: String? = null
    var sortOrderSetting: String? = null
    var isPullToRefreshEnabled: Boolean? = null

    var hideFilters: Boolean? = null
    var minSearchCharacters: Int? = null
    var instantSearch: Boolean? = null
    var pageSize: Int? = null
    /**
     * sort and sortOrder hold SORT_* and SORT_ORDER_* codes. Unlike the alignment settings, their
     * strings are matched case-sensitively, so "Asc" leaves sortOrder null.
     */
    var sort: Int? = null
    var sortOrder: Int? = null
    /**
     * searchType and filterType both take the TYPE_* codes, also matched case-sensitively.
     */
    var searchType: Int? = null
    var filterType: Int? = null

    var swipeLeftActions: MutableList<SwipeAction>? = null
    var swipeRightActions: MutableList<SwipeAction>? = null
    var scrollEvent: String? = null
    var fullyVisible: Boolean? = null
    var tileLayout: String? = null
    var initialMode: String? = null
    var tileWidth: String? = null

    /**
     * The four insets stay as the raw strings found under the "insets" object. Unlike the other
     * settings, copy transfers them even when they are null.
     */
    var insetLeft: String? = null
    var insetTop: String? = null
    var insetRight: String? = null
    var insetBottom: String? = null

    /**
     * Runs the base Layer parsing first through super(json), then reads this layer's settings. For
     * most valueMap entries the top-level key is tried first and the lookup under "valueMap"
     * second. So a top-level "title" wins over the "title" under "valueMap".
     */
    constructor(json: JSON) : super(json) {
        // idField is read from the key "itemId", not "idField".
        valueMap.idField = json.getString("itemId") ?: json.getString("valueMap", "itemId")
        valueMap.title = json.getString("title") ?: json.getString("valueMap", "title")
        // Three tries in order: top-level "subTitle", then "subTitle" under "valueMap", then
        // lower-case "subtitle" under "valueMap". The first non-null result wins.
        valueMap.subTitle = json.getString("subTitle") ?: json.getString("valueMap", "subTitle") ?: json.getString("valueMap", "subtitle")
        // Four tries in order: "text", "text" under "valueMap", "content", then "content" under
        // "valueMap". For example, JSON with only a top-level "content" stops at the third try.
        valueMap.text = json.getString("text") ?: json.getString("valueMap", "text") ?: json.getString("content") ?: json.getString("valueMap", "content")
        // rightText has no top-level fallback and is read only under "valueMap".
        valueMap.rightText = json.getString("valueMap", "rightText")
        valueMap.image = json.getString("image") ?: json.getString("valueMap", "image")
        valueMap.fallbackImage = json.getString("fallbackImage") ?: json.getString("valueMap", "fallbackImage")
        valueMap.imageText = json.getString("imageText") ?: json.getString("valueMap", "imageText")
        valueMap.isUnread = json.getString("isUnread") ?: json.getString("valueMap", "isUnread")
        valueMap.isFavorite = json.getString("isFavorite") ?: json.getString("valueMap", "isFavorite")
        valueMap.section = json.getString("section") ?: json.getString("valueMap", "section")

        // From here on the entries are read only under "valueMap"; for example, a top-level
        // "centerImage" is not read into valueMap.
        valueMap.centerImage = json.getString("valueMap", "centerImage")
        valueMap.centerImageFirstLine = json.getString("valueMap", "centerImageFirstLine")
        valueMap.centerImageSecondLine = json.getString("valueMap", "centerImageSecondLine")
        valueMap.leftImage = json.getString("valueMap", "leftImage")
        valueMap.unreadImage = json.getString("valueMap", "unreadImage")
        valueMap.rightImage = json.getString("valueMap", "rightImage")
        valueMap.sortField = json.getString("valueMap", "sortField")

        valueMap.latitude = json.getString("valueMap", "latitude")
        valueMap.longitude = json.getString("valueMap", "longitude")
        valueMap.trackingKey = json.getString("valueMap", "trackingKey")

        table = json.getString("table")
        query = json.getString("query")
        standardLayout = json.getString("standardLayout")
        template = json.getString("template")
        layoutField = json.getString("layoutField")

        adOffset = json.getInteger("adOffset")
        adInterval = json.getInteger("adInterval")
        adUrl = json.getString("adUrl")
        adTable = json.getString("adTable")
        adQuery = json.getString("adQuery")
        // toMutableList builds a new list, so later edits to adQueryParams do not touch the list
        // that getListString returned.
        adQueryParams = json.getListString("adQueryParams")?.toMutableList()
        adTemplate = json.getString("adTemplate")
        adLayout = json.getString("adLayout")
        adHeight = json.getString("adHeight")

        // filters stays null when the key yields no JSON object. Filter.getFilters decides how
        // that object becomes a list.
        json.getJSON("filters")?.let {
            filters = Filter.getFilters(it)
        }

        showNode = json.getString("showNode")
        searchEnabled = json.getBoolean("searchEnabled")
        searchHint = json.getString("searchHint")

        // The text is lower-cased with Locale.ROOT so the match does not depend on the default
        // locale; under a Turkish locale, "SINGLE" would not lower-case to "single". "Multi" and
        // "MULTI" both give filterType 1. Any other value leaves filterOptions.filterType as it
        // was.
        json.getString("filterOptions", "filterType")?.let {
            when (it.lowercase(Locale.ROOT)) {
                "single" -> filterOptions.filterType = 0
                "multi" -> filterOptions.filterType = 1
            }
        }

        // "default" gives filterStyle 0 and "button" gives 1, in any case. Other strings leave it
        // unset.
        json.getString("filterOptions", "filterStyle")?.let {
            when (it.lowercase(Locale.ROOT)) {
                "default" -> filterOptions.filterStyle = 0
                "button" -> filterOptions.filterStyle = 1
            }
        }
        filterOptions.font = json.getString("filterOptions", "font")
        filterOptions.fontSize = json.getInteger("filterOptions", "fontSize")

        activeFavoriteImage = json.getString("activeFavoriteImage")
        inactiveFavoriteImage = json.getString("inactiveFavoriteImage")
        unreadImage = json.getString("unreadImage")
        // imageCruncherConfig is built only when "imageCruncher" yields a JSON object; otherwise
        // it stays null.
        json.getJSON("imageCruncher")?.let {
            imageCruncherConfig = ImageCruncherComplexConfig(it)
        }

        json.getJSON("styles")?.let {
            styles = Style.getStyles(it)
        }

        displaysSectionsOnRight = json.getBoolean("displaysSectionsOnRight")
        // Read as a string and mapped to a code. For example, "Block" lower-cases to "block" and
        // gives CELL_ACTIONS_ALIGN_BLOCK, which is 3.
        json.getString("cellActionsAlignment")?.let {
            when (it.lowercase(Locale.ROOT)) {
                "left" -> cellActionsAlignment = CELL_ACTIONS_ALIGN_LEFT
                "center" -> cellActionsAlignment = CELL_ACTIONS_ALIGN_CENTER
                "right" -> cellActionsAlignment = CELL_ACTIONS_ALIGN_RIGHT
                "block" -> cellActionsAlignment = CELL_ACTIONS_ALIGN_BLOCK
            }
        }
        // getCellActions returns null when the value yields no list, so cellActions can stay null
        // even when the key exists.
        json.getJSON("cellActions")?.let {
            cellActions = CellAction.getCellActions(it)
        }
        centerImageAlpha = json.getDouble("centerImageAlpha")

        // itemActions and rightImageActions keep the raw JSON elements as new mutable lists; this
        // class does not interpret them.
        itemActions = json.getListJSON("itemActions")?.toMutableList()
        rightImageActions = json.getListJSON("rightImageActions")?.toMutableList()
        noDataText = json.getString("noDataText")
        overlayColor = json.getString("overlayColor")

        // Matched after lower-casing, like cellActionsAlignment. For example, "Bottom" gives
        // OVERLAY_ALIGN_BOTTOM, which is 2.
        json.getString("overlayAlign")?.let {
            when (it.lowercase(Locale.ROOT)) {
                "top" -> overlayAlign = OVERLAY_ALIGN_TOP
                "center" -> overlayAlign = OVERLAY_ALIGN_CENTER
                "bottom" -> overlayAlign = OVERLAY_ALIGN_BOTTOM
            }
        }

        imagePaddingTop = json.getDouble("imagePaddingTop")
        imagePaddingLeft = json.getDouble("imagePaddingLeft")
        imagePaddingBottom = json.getDouble("imagePaddingBottom")
        imageScaleType = json.getScaleType("imageScaleType")
        json.getString("itemStyle")?.let {
            when (it.lowercase(Locale.ROOT)) {
                "flat" -> itemStyle = ITEM_STYLE_FLAT
                "card" -> itemStyle = ITEM_STYLE_CARD
            }
        }

        searchSetting = json.getString("searchSetting")
        filterSetting = json.getString("filterSetting")
        sortSetting = json.getString("sortSetting")
        sortOrderSetting = json.getString("sortOrderSetting")

        isPullToRefreshEnabled = json.getBoolean("isPullToRefreshEnabled")

        hideFilters = json.getBoolean("hideFilters")
        minSearchCharacters = json.getInteger("minSearchCharacters")
        instantSearch = json.getBoolean("instantSearch")
        pageSize = json.getInteger("pageSize")

        // Compared as written, without lower-casing. "natural", "field" and "distance" map to 0, 1
        // and 2; anything else leaves sort null.
        json.getString("sort")?.let {
            when (it) {
                "natural" -> sort = SORT_NATURAL
                "field" -> sort = SORT_FIELD
                "distance" -> sort = SORT_DISTANCE
            }
        }

        // Only the exact strings "asc" and "desc" set sortOrder, to 0 and 1.
        json.getString("sortOrder")?.let {
            when (it) {
                "asc" -> sortOrder = SORT_ORDER_ASC
                "desc" -> sortOrder = SORT_ORDER_DESC
            }
        }

        // searchType and the filterType below share the same four names and the TYPE_* codes. For
        // example, "like" gives TYPE_LIKE, which is 2.
        json.getString("searchType")?.let {
            when (it) {
                "none" -> searchType = TYPE_NONE
                "regex" -> searchType = TYPE_REGEX
                "like" -> searchType = TYPE_LIKE
                "equal" -> searchType = TYPE_EQUAL
            }
        }

        // Reads the top-level "filterType" key. This is separate from filterOptions.filterType,
        // which comes from "filterOptions" and uses other values.
        json.getString("filterType")?.let {
            when (it) {
                "none" -> filterType = TYPE_NONE
                "regex" -> filterType = TYPE_REGEX
                "like" -> filterType = TYPE_LIKE
                "equal" -> filterType = TYPE_EQUAL
            }
        }

        // Each swipe action list becomes a new MutableList, or stays null when getSwipeActions
        // yields none.
        swipeLeftActions = json.getSwipeActions("swipeLeftActions")?.toMutableList()
        swipeRightActions = json.getSwipeActions("swipeRightActions")?.toMutableList()
        scrollEvent = json.getString("scrollEvent")

        fullyVisible = json.getBoolean("fullyVisible")

        tileLayout = json.getString("tileLayout")
        initialMode = json.getString("initialMode")
        tileWidth = json.getString("tileWidth")

        // Each inset is looked up inside "insets" and stays null when that object or key gives no
        // value.
        insetLeft = json.getString("insets", "left")
        insetTop = json.getString("insets", "top")
        insetRight = json.getString("insets", "right")
        insetBottom = json.getString("insets", "bottom")
    }

    // The untranslated originals are kept so that a later language change can translate them again.
    override suspend fun translate(translationStore: TranslationStore, language: String): Boolean {
        // Starts from what the base translate reports and adds each text handled here. For each
        // text the kept original is preferred over the current value. So a second call, say with
        // "de" after "en", translates the source text and not the English result. A text for which
        // containsTranslation is false keeps its orig field null and is left as it is.
        var changedNext = false
        if (super.translate(translationStore, language)) {
            changedNext = true
        }

        (origNoDataText ?: noDataText)?.let { checkString ->
            if (TranslationStore.containsTranslation(checkString)) {
                // Saving the source before replacing it is what lets later calls start from it. On
                // further calls the same value is stored again.
                origNoDataText = checkString
                noDataText = translationStore.replaceInString(checkString, language)
                // Counted as a change whenever the text holds a translation, even if the new text
                // equals the old one.
                changedNext = true
            }
        }

        (origSearchHint ?: searchHint)?.let { checkString ->
            if (TranslationStore.containsTranslation(checkString)) {
                origSearchHint = checkString
                searchHint = translationStore.replaceInString(checkString, language)
                changedNext = true
            }
        }

        // Each filter's display and noDataText follow the same rule, using the Filter's own orig
        // fields. Because copy and merge pass the filters list on as is, layers made that way hold
        // these same Filter objects.
        filters?.forEach { filter ->
            (filter.origDisplay ?: filter.display)?.let { checkString ->
                if (TranslationStore.containsTranslation(checkString)) {
                    filter.origDisplay = checkString
                    filter.display = translationStore.replaceInString(checkString, language)
                    changedNext = true
                }
            }

            (filter.origNoDataText ?: filter.noDataText)?.let { checkString ->
                if (TranslationStore.containsTranslation(checkString)) {
                    filter.origNoDataText = checkString
                    filter.noDataText = translationStore.replaceInString(checkString, language)
                    changedNext = true
                }
            }
        }

        // True when the base translate or any text handled here held a translation; false when
        // neither did.
        return changedNext
    }

    /**
     * Called only by copy in this class, to start from a layer whose nullable fields are all null.
     * Delegates to the base no-argument constructor.
     */
    private constructor() : super()

    /**
     * Builds a blank layer, lets the inherited copy(copy) fill the base fields, then transfers the
     * fields of this layer. Values are assigned, not cloned, so lists such as filters, itemActions
     * and swipeLeftActions, and objects such as imageCruncherConfig, are shared between source and
     * copy. The blank layer's fields start null, so skipping a null field gives the same result as
     * copying it.
     */
    override fun copy():SmartListLayer {
        val copy = SmartListLayer()
        copy(copy)

        // valueMap entries are set one by one on the copy's own ValueMap, so the two layers do not
        // share the map object.
        if (valueMap.idField != null) copy.valueMap.idField = valueMap.idField
        if (valueMap.title != null) copy.valueMap.title = valueMap.title
        if (valueMap.subTitle != null) copy.valueMap.subTitle = valueMap.subTitle
        if (valueMap.text != null) copy.valueMap.text = valueMap.text
        if (valueMap.rightText != null) copy.valueMap.rightText = valueMap.rightText
        if (valueMap.image != null) copy.valueMap.image = valueMap.image
        if (valueMap.fallbackImage != null) copy.valueMap.fallbackImage = valueMap.fallbackImage
        if (valueMap.imageText != null) copy.valueMap.imageText = valueMap.imageText
        if (valueMap.isUnread != null) copy.valueMap.isUnread = valueMap.isUnread
        if (valueMap.isFavorite != null) copy.valueMap.isFavorite = valueMap.isFavorite
        if (valueMap.section != null) copy.valueMap.section = valueMap.section

        if (valueMap.centerImage != null) copy.valueMap.centerImage = valueMap.centerImage
        if (valueMap.centerImageFirstLine != null) copy.valueMap.centerImageFirstLine = valueMap.centerImageFirstLine
        if (valueMap.centerImageSecondLine != null) copy.valueMap.centerImageSecondLine = valueMap.centerImageSecondLine
        if (valueMap.leftImage != null) copy.valueMap.leftImage = valueMap.leftImage
        if (valueMap.unreadImage != null) copy.valueMap.unreadImage = valueMap.unreadImage
        if (valueMap.rightImage != null) copy.valueMap.rightImage = valueMap.rightImage
        if (valueMap.sortField != null) copy.valueMap.sortField = valueMap.sortField

        if (valueMap.latitude != null) copy.valueMap.latitude = valueMap.latitude
        if (valueMap.longitude != null) copy.valueMap.longitude = valueMap.longitude
        if (valueMap.trackingKey != null) copy.valueMap.trackingKey = valueMap.trackingKey

        if (table != null) copy.table = table
        if (query != null) copy.query = query
        if (standardLayout != null) copy.standardLayout = standardLayout
        if (template != null) copy.template = template
        if (layoutField != null) copy.layoutField = layoutField
        if (adOffset != null) copy.adOffset = adOffset
        if (adInterval != null) copy.adInterval = adInterval
        if (adUrl != null) copy.adUrl = adUrl
        if (adTable != null) copy.adTable = adTable
        if (adQuery != null) copy.adQuery = adQuery
        if (adQueryParams != null) copy.adQueryParams = adQueryParams
        if (adTemplate != null) copy.adTemplate = adTemplate
        if (adLayout != null) copy.adLayout = adLayout
        if (adHeight != null) copy.adHeight = adHeight
        if (filters != null) copy.filters = filters
        if (showNode != null) copy.showNode = showNode
        if (searchEnabled != null) copy.searchEnabled = searchEnabled
        if (searchHint != null) copy.searchHint = searchHint
        // The kept originals are transferred too, so translate on the copy still starts from the
        // untranslated texts.
        if (origSearchHint != null) copy.origSearchHint = origSearchHint
        // filterOptions is also copied entry by entry into the copy's own FilterOptions object.
        if (filterOptions.filterType != null) copy.filterOptions.filterType = filterOptions.filterType
        if (filterOptions.filterStyle != null) copy.filterOptions.filterStyle = filterOptions.filterStyle
        if (filterOptions.font != null) copy.filterOptions.font = filterOptions.font
        if (filterOptions.fontSize != null) copy.filterOptions.fontSize = filterOptions.fontSize
        if (activeFavoriteImage != null) copy.activeFavoriteImage = activeFavoriteImage
        if (inactiveFavoriteImage != null) copy.inactiveFavoriteImage = inactiveFavoriteImage
        if (unreadImage != null) copy.unreadImage = unreadImage
        if (imageCruncherConfig != null) copy.imageCruncherConfig = imageCruncherConfig
        if (styles != null) copy.styles = styles
        if (displaysSectionsOnRight != null) copy.displaysSectionsOnRight = displaysSectionsOnRight
        if (cellActionsAlignment != null) copy.cellActionsAlignment = cellActionsAlignment
        if (cellActions != null) copy.cellActions = cellActions
        if (centerImageAlpha != null) copy.centerImageAlpha = centerImageAlpha
        if (itemActions != null) copy.itemActions = itemActions
        if (rightImageActions != null) copy.rightImageActions = rightImageActions
        if (noDataText != null) copy.noDataText = noDataText
        if (origNoDataText != null) copy.origNoDataText = origNoDataText
        if (overlayColor != null) copy.overlayColor = overlayColor
        if (overlayAlign != null) copy.overlayAlign = overlayAlign
        if (imagePaddingTop != null) copy.imagePaddingTop = imagePaddingTop
        if (imagePaddingLeft != null) copy.imagePaddingLeft = imagePaddingLeft
        if (imagePaddingBottom != null) copy.imagePaddingBottom = imagePaddingBottom
        if (imageScaleType != null) copy.imageScaleType = imageScaleType
        if (itemStyle != null) copy.itemStyle = itemStyle
        if (searchSetting != null) copy.searchSetting = searchSetting
        if (filterSetting != null) copy.filterSetting = filterSetting
        if (sortSetting != null) copy.sortSetting = sortSetting
        if (sortOrderSetting != null) copy.sortOrderSetting = sortOrderSetting
        if (isPullToRefreshEnabled != null) copy.isPullToRefreshEnabled = isPullToRefreshEnabled
        if (swipeLeftActions != null) copy.swipeLeftActions = swipeLeftActions
        if (swipeRightActions != null) copy.swipeRightActions = swipeRightActions
        if (hideFilters != null) copy.hideFilters = hideFilters
        if (minSearchCharacters != null) copy.minSearchCharacters = minSearchCharacters
        if (instantSearch != null) copy.instantSearch = instantSearch
        if (pageSize != null) copy.pageSize = pageSize
        if (sort != null) copy.sort = sort
        if (sortOrder != null) copy.sortOrder = sortOrder
        if (searchType != null) copy.searchType = searchType
        if (filterType != null) copy.filterType = filterType
        if (scrollEvent != null) copy.scrollEvent = scrollEvent
        if (fullyVisible != null) copy.fullyVisible = fullyVisible
        if (tileLayout != null) copy.tileLayout = tileLayout
        if (initialMode != null) copy.initialMode = initialMode
        if (tileWidth != null) copy.tileWidth = tileWidth

        copy.insetLeft = insetLeft
        copy.insetTop = insetTop
        copy.insetRight = insetRight
        copy.insetBottom = insetBottom

        return copy
    }

    /**
     * Copies this layer, runs the inherited merge(copy, other), then, when other is a
     * SmartListLayer, overwrites each field for which other has a non-null value. This method's
     * own writes touch only the copy. For example, with this.pageSize 20 and other.pageSize null
     * the result keeps 20, while other.pageSize 50 gives 50. For any other Layer type only the
     * inherited step applies.
     */
    override fun merge(other: Layer): SmartListLayer {
        val copy = copy()
        merge(copy, other)

        if (other is SmartListLayer) {
            // As in copy, valueMap entries are written into the copy's own map, so a null entry in
            // other never clears one that this layer has.
            if (other.valueMap.idField != null) copy.valueMap.idField = other.valueMap.idField
            if (other.valueMap.title != null) copy.valueMap.title = other.valueMap.title
            if (other.valueMap.subTitle != null) copy.valueMap.subTitle = other.valueMap.subTitle
            if (other.valueMap.text != null) copy.valueMap.text = other.valueMap.text
            if (other.valueMap.rightText != null) copy.valueMap.rightText = other.valueMap.rightText
            if (other.valueMap.image != null) copy.valueMap.image = other.valueMap.image
            if (other.valueMap.fallbackImage != null) copy.valueMap.fallbackImage = other.valueMap.fallbackImage
            if (other.valueMap.imageText != null) copy.valueMap.imageText = other.valueMap.imageText
            if (other.valueMap.isUnread != null) copy.valueMap.isUnread = other.valueMap.isUnread
            if (other.valueMap.isFavorite != null) copy.valueMap.isFavorite = other.valueMap.isFavorite
            if (other.valueMap.section != null) copy.valueMap.section = other.valueMap.section

            if (other.valueMap.centerImage != null) copy.valueMap.centerImage = other.valueMap.centerImage
            if (other.valueMap.centerImageFirstLine != null) copy.valueMap.centerImageFirstLine = other.valueMap.centerImageFirstLine
            if (other.valueMap.centerImageSecondLine != null) copy.valueMap.centerImageSecondLine = other.valueMap.centerImageSecondLine
            if (other.valueMap.leftImage != null) copy.valueMap.leftImage = other.valueMap.leftImage
            if (other.valueMap.unreadImage != null) copy.valueMap.unreadImage = other.valueMap.unreadImage
            if (other.valueMap.rightImage != null) copy.valueMap.rightImage = other.valueMap.rightImage
            if (other.valueMap.sortField != null) copy.valueMap.sortField = other.valueMap.sortField

            if (other.valueMap.latitude != null) copy.valueMap.latitude = other.valueMap.latitude
            if (other.valueMap.longitude != null) copy.valueMap.longitude = other.valueMap.longitude
            if (other.valueMap.trackingKey != null) copy.valueMap.trackingKey = other.valueMap.trackingKey

            if (other.table != null) copy.table = other.table
            if (other.query != null) copy.query = other.query
            if (other.standardLayout != null) copy.standardLayout = other.standardLayout
            if (other.template != null) copy.template = other.template
            if (other.layoutField != null) copy.layoutField = other.layoutField
            if (other.adOffset != null) copy.adOffset = other.adOffset
            if (other.adInterval != null) copy.adInterval = other.adInterval
            if (other.adUrl != null) copy.adUrl = other.adUrl
            if (other.adTable != null) copy.adTable = other.adTable
            if (other.adQuery != null) copy.adQuery = other.adQuery
            if (other.adQueryParams != null) copy.adQueryParams = other.adQueryParams
            if (other.adTemplate != null) copy.adTemplate = other.adTemplate
            if (other.adLayout != null) copy.adLayout = other.adLayout
            if (other.adHeight != null) copy.adHeight = other.adHeight
            // A non-null filters list replaces this layer's whole list; the two lists are not
            // combined element by element.
            if (other.filters != null) copy.filters = other.filters
            if (other.showNode != null) copy.showNode = other.showNode
            if (other.searchEnabled != null) copy.searchEnabled = other.searchEnabled
            // A new searchHint or noDataText drops the copied original, so translate starts from it.
            if (other.searchHint != null) { copy.searchHint = other.searchHint; copy.origSearchHint = null }
            // filterOptions is merged entry by entry, so other can override just the font and keep
            // this layer's filterType.
            if (other.filterOptions.filterType != null) copy.filterOptions.filterType = other.filterOptions.filterType
            if (other.filterOptions.filterStyle != null) copy.filterOptions.filterStyle = other.filterOptions.filterStyle
            if (other.filterOptions.font != null) copy.filterOptions.font = other.filterOptions.font
            if (other.filterOptions.fontSize != null) copy.filterOptions.fontSize = other.filterOptions.fontSize
            if (other.activeFavoriteImage != null) copy.activeFavoriteImage = other.activeFavoriteImage
            if (other.inactiveFavoriteImage != null) copy.inactiveFavoriteImage = other.inactiveFavoriteImage
            if (other.unreadImage != null) copy.unreadImage = other.unreadImage
            if (other.imageCruncherConfig != null) copy.imageCruncherConfig = other.imageCruncherConfig
            if (other.styles != null) copy.styles = other.styles
            if (other.displaysSectionsOnRight != null) copy.displaysSectionsOnRight = other.displaysSectionsOnRight
            if (other.cellActionsAlignment != null) copy.cellActionsAlignment = other.cellActionsAlignment
            if (other.cellActions != null) copy.cellActions = other.cellActions
            if (other.centerImageAlpha != null) copy.centerImageAlpha = other.centerImageAlpha
            if (other.itemActions != null) copy.itemActions = other.itemActions
            if (other.rightImageActions != null) copy.rightImageActions = other.rightImageActions
            if (other.noDataText != null) { copy.noDataText = other.noDataText; copy.origNoDataText = null }
            if (other.overlayColor != null) copy.overlayColor = other.overlayColor
            if (other.overlayAlign != null) copy.overlayAlign = other.overlayAlign
            if (other.imagePaddingTop != null) copy.imagePaddingTop = other.imagePaddingTop
            if (other.imagePaddingLeft != null) copy.imagePaddingLeft = other.imagePaddingLeft
            if (other.imagePaddingBottom != null) copy.imagePaddingBottom = other.imagePaddingBottom
            if (other.imageScaleType != null) copy.imageScaleType = other.imageScaleType
            if (other.itemStyle != null) copy.itemStyle = other.itemStyle
            if (other.searchSetting != null) copy.searchSetting = other.searchSetting
            if (other.filterSetting != null) copy.filterSetting = other.filterSetting
            if (other.sortSetting != null) copy.sortSetting = other.sortSetting
            if (other.sortOrderSetting != null) copy.sortOrderSetting = other.sortOrderSetting
            if (other.isPullToRefreshEnabled != null) copy.isPullToRefreshEnabled = other.isPullToRefreshEnabled
            if (other.swipeLeftActions != null) copy.swipeLeftActions = other.swipeLeftActions
            if (other.swipeRightActions != null) copy.swipeRightActions = other.swipeRightActions
            if (other.hideFilters != null) copy.hideFilters = other.hideFilters
            if (other.minSearchCharacters != null) copy.minSearchCharacters = other.minSearchCharacters
            if (other.instantSearch != null) copy.instantSearch = other.instantSearch
            if (other.pageSize != null) copy.pageSize = other.pageSize
            if (other.sort != null) copy.sort = other.sort
            if (other.sortOrder != null) copy.sortOrder = other.sortOrder
            if (other.searchType != null) copy.searchType = other.searchType
            if (other.filterType != null) copy.filterType = other.filterType
            if (other.scrollEvent != null) copy.scrollEvent = other.scrollEvent
            if (other.fullyVisible != null) copy.fullyVisible = other.fullyVisible
            if (other.tileLayout != null) copy.tileLayout = other.tileLayout
            if (other.initialMode != null) copy.initialMode = other.initialMode
            if (other.tileWidth != null) copy.tileWidth = other.tileWidth

            // Unlike in copy, the insets here are taken only when non-null, so other cannot clear
            // an inset.
            if (other.insetLeft != null) copy.insetLeft = other.insetLeft
            if (other.insetTop != null) copy.insetTop = other.insetTop
            if (other.insetRight != null) copy.insetRight = other.insetRight
            if (other.insetBottom != null) copy.insetBottom = other.insetBottom
        }

        return copy
    }

    /**
     * Requires the exact same class and equality of the base fields first, then compares each
     * setting here. origSearchHint and origNoDataText are not compared, so two layers that show
     * the same translated text are equal even if they came from different source texts.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SmartListLayer

        // valueMap and filterOptions are compared through their own equals, which for ValueMap
        // checks all 21 entries.
        if (valueMap != other.valueMap) return false
        if (filterOptions != other.filterOptions) return false
        if (table != other.table) return false
        if (query != other.query) return false
        if (standardLayout != other.standardLayout) return false
        if (template != other.template) return false
        if (layoutField != other.layoutField) return false
        if (adOffset != other.adOffset) return false
        if (adInterval != other.adInterval) return false
        if (adUrl != other.adUrl) return false
        if (adTable != other.adTable) return false
        if (adQuery != other.adQuery) return false
        if (adQueryParams != other.adQueryParams) return false
        if (adTemplate != other.adTemplate) return false
        if (adLayout != other.adLayout) return false
        if (adHeight != other.adHeight) return false
        if (filters != other.filters) return false
        if (showNode != other.showNode) return false
        if (searchEnabled != other.searchEnabled) return false
        if (searchHint != other.searchHint) return false
        if (activeFavoriteImage != other.activeFavoriteImage) return false
        if (inactiveFavoriteImage != other.inactiveFavoriteImage) return false
        if (unreadImage != other.unreadImage) return false
        if (imageCruncherConfig != other.imageCruncherConfig) return false
        if (styles != other.styles) return false
        if (displaysSectionsOnRight != other.displaysSectionsOnRight) return false
        if (cellActionsAlignment != other.cellActionsAlignment) return false
        if (cellActions != other.cellActions) return false
        if (centerImageAlpha != other.centerImageAlpha) return false
        if (itemActions != other.itemActions) return false
        if (noDataText != other.noDataText) return false
        if (overlayColor != other.overlayColor) return false
        if (overlayAlign != other.overlayAlign) return false
        if (imagePaddingTop != other.imagePaddingTop) return false
        if (imagePaddingLeft != other.imagePaddingLeft) return false
        if (imagePaddingBottom != other.imagePaddingBottom) return false
        if (imageScaleType != other.imageScaleType) return false
        if (itemStyle != other.itemStyle) return false
        if (searchSetting != other.searchSetting) return false
        if (filterSetting != other.filterSetting) return false
        if (sortSetting != other.sortSetting) return false
        if (sortOrderSetting != other.sortOrderSetting) return false
        if (rightImageActions != other.rightImageActions) return false
        if (isPullToRefreshEnabled != other.isPullToRefreshEnabled) return false
        if (hideFilters != other.hideFilters) return false
        if (minSearchCharacters != other.minSearchCharacters) return false
        if (instantSearch != other.instantSearch) return false
        if (pageSize != other.pageSize) return false
        if (sort != other.sort) return false
        if (sortOrder != other.sortOrder) return false
        if (searchType != other.searchType) return false
        if (filterType != other.filterType) return false
        if (swipeLeftActions != other.swipeLeftActions) return false
        if (swipeRightActions != other.swipeRightActions) return false
        if (scrollEvent != other.scrollEvent) return false
        if (fullyVisible != other.fullyVisible) return false
        if (tileLayout != other.tileLayout) return false
        if (initialMode != other.initialMode) return false
        if (tileWidth != other.tileWidth) return false

        if (insetLeft != other.insetLeft) return false
        if (insetTop != other.insetTop) return false
        if (insetRight != other.insetRight) return false
        if (insetBottom != other.insetBottom) return false

        return true
    }

    /**
     * Extends the base hash with the fields equals compares, multiplying by 31 before each one, so
     * layers that are equal also hash equally. Like equals, it leaves out the orig* fields.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + valueMap.hashCode()
        result = 31 * result + filterOptions.hashCode()
        result = 31 * result + (table?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (standardLayout?.hashCode() ?: 0)
        result = 31 * result + (template?.hashCode() ?: 0)
        result = 31 * result + (layoutField?.hashCode() ?: 0)
        // An Int's hash is its own value, so adding adOffset directly gives what
        // adOffset?.hashCode() would give.
        result = 31 * result + (adOffset ?: 0)
        result = 31 * result + (adInterval ?: 0)
        result = 31 * result + (adUrl?.hashCode() ?: 0)
        result = 31 * result + (adTable?.hashCode() ?: 0)
        result = 31 * result + (adQuery?.hashCode() ?: 0)
        result = 31 * result + (adQueryParams?.hashCode() ?: 0)
        result = 31 * result + (adTemplate?.hashCode() ?: 0)
        result = 31 * result + (adLayout?.hashCode() ?: 0)
        result = 31 * result + (adHeight?.hashCode() ?: 0)
        result = 31 * result + (filters?.hashCode() ?: 0)
        result = 31 * result + (showNode?.hashCode() ?: 0)
        result = 31 * result + (searchEnabled?.hashCode() ?: 0)
        result = 31 * result + (searchHint?.hashCode() ?: 0)
        result = 31 * result + (activeFavoriteImage?.hashCode() ?: 0)
        result = 31 * result + (inactiveFavoriteImage?.hashCode() ?: 0)
        result = 31 * result + (unreadImage?.hashCode() ?: 0)
        result = 31 * result + (imageCruncherConfig?.hashCode() ?: 0)
        result = 31 * result + (styles?.hashCode() ?: 0)
        result = 31 * result + (displaysSectionsOnRight?.hashCode() ?: 0)
        result = 31 * result + (cellActionsAlignment?.hashCode() ?: 0)
        result = 31 * result + (cellActions?.hashCode() ?: 0)
        result = 31 * result + (centerImageAlpha?.hashCode() ?: 0)
        result = 31 * result + (itemActions?.hashCode() ?: 0)
        result = 31 * result + (noDataText?.hashCode() ?: 0)
        result = 31 * result + (overlayColor?.hashCode() ?: 0)
        result = 31 * result + (overlayAlign ?: 0)
        result = 31 * result + (imagePaddingTop?.hashCode() ?: 0)
        result = 31 * result + (imagePaddingLeft?.hashCode() ?: 0)
        result = 31 * result + (imagePaddingBottom?.hashCode() ?: 0)
        result = 31 * result + (imageScaleType?.hashCode() ?: 0)
        result = 31 * result + (itemStyle ?: 0)
        result = 31 * result + (searchSetting?.hashCode() ?: 0)
        result = 31 * result + (filterSetting?.hashCode() ?: 0)
        result = 31 * result + (sortSetting?.hashCode() ?: 0)
        result = 31 * result + (sortOrderSetting?.hashCode() ?: 0)
        result = 31 * result + (rightImageActions?.hashCode() ?: 0)
        result = 31 * result + (isPullToRefreshEnabled?.hashCode() ?: 0)
        result = 31 * result + (hideFilters?.hashCode() ?: 0)
        result = 31 * result + (minSearchCharacters?.hashCode() ?: 0)
        result = 31 * result + (instantSearch?.hashCode() ?: 0)
        result = 31 * result + (pageSize?.hashCode() ?: 0)
        result = 31 * result + (sort?.hashCode() ?: 0)
        result = 31 * result + (sortOrder?.hashCode() ?: 0)
        result = 31 * result + (searchType?.hashCode() ?: 0)
        result = 31 * result + (filterType?.hashCode() ?: 0)
        result = 31 * result + (swipeLeftActions?.hashCode() ?: 0)
        result = 31 * result + (swipeRightActions?.hashCode() ?: 0)
        result = 31 * result + (scrollEvent?.hashCode() ?: 0)
        result = 31 * result + (fullyVisible?.hashCode() ?: 0)
        result = 31 * result + (tileLayout?.hashCode() ?: 0)
        result = 31 * result + (initialMode?.hashCode() ?: 0)
        result = 31 * result + (tileWidth?.hashCode() ?: 0)

        // Kotlin's hashCode on a nullable value returns 0 for null, so a missing inset adds 0
        // here, just like the ?: 0 form above.
        result = 31 * result + insetLeft.hashCode()
        result = 31 * result + insetTop.hashCode()
        result = 31 * result + insetRight.hashCode()
        result = 31 * result + insetBottom.hashCode()

        return result
    }

    /**
     * The Int codes stored in the settings above. The constructor sets them from JSON strings, and
     * a string matching no code leaves the setting null rather than taking one of these values.
     */
    companion object {
        const val CELL_ACTIONS_ALIGN_LEFT:Int = 0
        const val CELL_ACTIONS_ALIGN_CENTER:Int = 1
        const val CELL_ACTIONS_ALIGN_RIGHT:Int = 2
        const val CELL_ACTIONS_ALIGN_BLOCK:Int = 3

        const val OVERLAY_ALIGN_TOP:Int = 0
        const val OVERLAY_ALIGN_CENTER:Int = 1
        const val OVERLAY_ALIGN_BOTTOM:Int = 2

        const val ITEM_STYLE_FLAT:Int = 0
        const val ITEM_STYLE_CARD:Int = 1

        const val SORT_NATURAL:Int = 0
        const val SORT_FIELD:Int = 1
        const val SORT_DISTANCE:Int = 2

        const val SORT_ORDER_ASC:Int = 0
        const val SORT_ORDER_DESC:Int = 1

        /**
         * The TYPE_* codes serve both searchType and the top-level filterType.
         */
        const val TYPE_NONE: Int = 0
        const val TYPE_REGEX: Int = 1
        const val TYPE_LIKE: Int = 2
        const val TYPE_EQUAL: Int = 3
    }
}
