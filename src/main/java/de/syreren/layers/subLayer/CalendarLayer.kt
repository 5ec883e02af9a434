/*
 * Models a calendar layer whose settings are read from a JSON object: calendar entries, a data
 * source given as a table or a query with parameters, date bounds, month and weekday formatting,
 * colors, scroll direction and a selection event. The JSON constructor fills every field, and
 * translate then rewrites entry texts in place. copy builds a new layer via the no-argument
 * constructor and hands over the same references, including the items list. merge overlays another
 * layer's set values onto such a copy, and equals and hashCode cover every field listed here in
 * the same order.
 */
package de.syreren.layers.subLayer

import de.syreren.Action
import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.enums.LayerScroll
import de.syreren.layers.Layer
import de.syreren.types.ImageCruncher
import de.syreren.types.getImageCruncher

/**
 * Every setting is nullable, and merge treats null as "not set": a null field on the other layer
 * never overrides this layer's value.
 */
class CalendarLayer:Layer {

    /**
     * Built from the "items" array, one CalendarItem per element; stays null when the array is
     * absent. Copies made by copy point at this same list and the same CalendarItem objects.
     */
    var items: List<CalendarItem>? = null
    var table: String? = null

    /**
     * merge replaces this whenever the other layer's value is non-null, even an empty string,
     * whereas queryParams is replaced only by a non-empty list.
     */
    var query: String? = null
    var queryParams: List<String>? = null

    var template: String? = null
    var startDate: String? = null
    var minDate: String? = null
    var maxDate: String? = null
    var firstDayOfWeek:String? = null
    var monthFormat: String? = null
    /**
     * Nullable so that "absent" differs from false; merge copies an explicit false from the other
     * layer.
     */
    var showMonth:Boolean? = null

    var font: String? = null
    var monthFont: String? = null
    var monthFontColor: String? = null
    var weekDayFont: String? = null
    var weekDayFontColor: String? = null
    var fontSize: String? = null
    var monthFontSize: String? = null
    var backgroundColor: String? = null
    var darkHighlightColor: String? = null
    var darkHighlightFontColor: String? = null
    var lightHighlightColor: String? = null
    var lightHighlightFontColor: String? = null
    var activeMonthBackgroundColor: String? = null
    var activeMonthFontColor: String? = null
    var inactiveMonthBackgroundColor: String? = null
    var inactiveMonthFontColor: String? = null
    var lineColor: String? = null

    var scrollDirection: LayerScroll? = null

    var selectionEvent: String? = null


    /**
     * Each field is read under the JSON key of the same name, with getScroll for the direction and
     * getBoolean for showMonth.
     */
    constructor(json: JSON): super(json) {
        items = json.getListJSON("items")?.map { item ->
            CalendarItem(item)
        }
        table = json.getString("table")

        query = json.getString("query")
        queryParams = json.getListString("queryParams")

        template = json.getString("template")
        startDate = json.getString("startDate")
        minDate = json.getString("minDate")
        maxDate = json.getString("maxDate")
        firstDayOfWeek = json.getString("firstDayOfWeek")
        monthFormat = json.getString("monthFormat")
        showMonth = json.getBoolean("showMonth")

        font = json.getString("font")
        monthFont = json.getString("monthFont")
        monthFontColor = json.getString("monthFontColor")
        weekDayFont = json.getString("weekDayFont")
        weekDayFontColor = json.getString("weekDayFontColor")
        fontSize = json.getString("fontSize")
        monthFontSize = json.getString("monthFontSize")
        backgroundColor = json.getString("backgroundColor")
        darkHighlightColor = json.getString("darkHighlightColor")
        darkHighlightFontColor = json.getString("darkHighlightFontColor")
        lightHighlightColor = json.getString("lightHighlightColor")
        lightHighlightFontColor = json.getString("lightHighlightFontColor")
        activeMonthBackgroundColor = json.getString("activeMonthBackgroundColor")
        activeMonthFontColor = json.getString("activeMonthFontColor")
        inactiveMonthBackgroundColor = json.getString("inactiveMonthBackgroundColor")
        inactiveMonthFontColor = json.getString("inactiveMonthFontColor")
        lineColor = json.getString("lineColor")

        scrollDirection = json.getScroll("scrollDirection")

        selectionEvent = json.getString("selectionEvent")
    }

    /**
     * Returns true if the base layer reported a change or at least one entry's text was replaced.
     * Entries are mutated in place, so any layer sharing this items list through copy sees the new
     * texts too.
     */
    override suspend fun translate(translationStore: TranslationStore, language: String): Boolean {
        var changed = super.translate(translationStore, language)
        items?.forEach { item ->
            val orig = item.origText ?: item.text
            orig?.also {
                // Only entries whose text the static check accepts are rewritten; other entries
                // keep their text and leave origText unset.
                if (TranslationStore.containsTranslation(orig)) {
                    item.origText = orig
                    item.text = translationStore.replaceInString(orig, language)
                    // Set whenever a replacement happens, even if the replaced string equals the
                    // previous text.
                    changed = true
                }
            }
        }
        return changed
    }

    /**
     * Leaves every field at its default; used by copy before the fields are assigned.
     */
    constructor(): super()

    /**
     * super.copy(copy) transfers the base Layer fields into the new instance before the calendar
     * fields are assigned.
     */
    override fun copy(): CalendarLayer {
        val copy = CalendarLayer()
        super.copy(copy)
        copy.table = table
        // Assigns the list reference, not a new list, so changes to the entries through either
        // layer show in both.
        copy.items = items
        copy.query = query
        copy.queryParams = queryParams
        copy.template = template
        copy.startDate = startDate
        copy.minDate = minDate
        copy.maxDate = maxDate
        copy.firstDayOfWeek = firstDayOfWeek
        copy.monthFormat = monthFormat
        copy.showMonth = showMonth
        copy.font = font
        copy.monthFont = monthFont
        copy.monthFontColor = monthFontColor
        copy.weekDayFont = weekDayFont
        copy.weekDayFontColor = weekDayFontColor
        copy.fontSize = fontSize
        copy.monthFontSize = monthFontSize
        copy.backgroundColor = backgroundColor
        copy.darkHighlightColor = darkHighlightColor
        copy.darkHighlightFontColor = darkHighlightFontColor
        copy.lightHighlightColor = lightHighlightColor
        copy.lightHighlightFontColor = lightHighlightFontColor
        copy.activeMonthBackgroundColor = activeMonthBackgroundColor
        copy.activeMonthFontColor = activeMonthFontColor
        copy.inactiveMonthBackgroundColor = inactiveMonthBackgroundColor
        copy.inactiveMonthFontColor = inactiveMonthFontColor
        copy.lineColor = lineColor
        copy.scrollDirection = scrollDirection
        copy.selectionEvent = selectionEvent
        return copy
    }

    /**
     * Works on a copy, so neither this layer nor other is modified, apart from the entries both
     * share by reference. The base fields are merged first. The calendar fields are overlaid only
     * when other is a CalendarLayer; any other Layer type contributes only through super.merge.
     */
    override fun merge(other: Layer): CalendarLayer {
        val copy = copy()
        super.merge(copy, other)
        if (other is CalendarLayer) {
            // An empty or null list never clears the inherited entries; only a non-empty list
            // replaces them.
            if (other.items?.isNotEmpty() == true) {
                copy.items = other.items
            }
            // Like items, an empty string does not override. Example: other.table = "" keeps this
            // layer's table, while other.template = "" below would replace the template with "".
            if (other.table?.isNotEmpty() == true) {
                copy.table = other.table
            }
            other.query?.also {
                copy.query = other.query
            }
            if (other.queryParams?.isNotEmpty() == true) {
                copy.queryParams = other.queryParams
            }
            other.template?.also {
                copy.template = other.template
            }
            other.startDate?.also {
                copy.startDate = other.startDate
            }
            other.minDate?.also {
                copy.minDate = other.minDate
            }
            other.maxDate?.also {
                copy.maxDate = other.maxDate
            }
            other.firstDayOfWeek?.also {
                copy.firstDayOfWeek = other.firstDayOfWeek
            }
            other.monthFormat?.also {
                copy.monthFormat = other.monthFormat
            }
            other.showMonth?.also {
                copy.showMonth = other.showMonth
            }
            other.font?.also {
                copy.font = other.font
            }
            other.monthFont?.also {
                copy.monthFont = other.monthFont
            }
            other.monthFontColor?.also {
                copy.monthFontColor = other.monthFontColor
            }
            other.weekDayFont?.also {
                copy.weekDayFont = other.weekDayFont
            }
            other.weekDayFontColor?.also {
                copy.weekDayFontColor = other.weekDayFontColor
            }
            other.fontSize?.also {
                copy.fontSize = other.fontSize
            }
            other.monthFontSize?.also {
                copy.monthFontSize = other.monthFontSize
            }
            other.backgroundColor?.also {
                copy.backgroundColor = other.backgroundColor
            }
            other.darkHighlightColor?.also {
                copy.darkHighlightColor = other.darkHighlightColor
            }
            other.darkHighlightFontColor?.also {
                copy.darkHighlightFontColor = other.darkHighlightFontColor
            }
            other.lightHighlightColor?.also {
                copy.lightHighlightColor = other.lightHighlightColor
            }
            other.lightHighlightFontColor?.also {
                copy.lightHighlightFontColor = other.lightHighlightFontColor
            }
            other.activeMonthBackgroundColor?.also {
                copy.activeMonthBackgroundColor = other.activeMonthBackgroundColor
            }
            other.activeMonthFontColor?.also {
                copy.activeMonthFontColor = other.activeMonthFontColor
            }
            other.inactiveMonthBackgroundColor?.also {
                copy.inactiveMonthBackgroundColor = other.inactiveMonthBackgroundColor
            }
            other.inactiveMonthFontColor?.also {
                copy.inactiveMonthFontColor = other.inactiveMonthFontColor
            }
            other.lineColor?.also {
                copy.lineColor = other.lineColor
            }
            other.scrollDirection?.also {
                copy.scrollDirection = other.scrollDirection
            }
            other.selectionEvent?.also {
                copy.selectionEvent = other.selectionEvent
            }
        }
        return copy
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison, so an instance of a subclass never equals a plain CalendarLayer
        // even with identical fields.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as CalendarLayer

        // List equality goes through CalendarItem.equals element by element and in order, so
        // entries differing only in origText still match.
        if (items != other.items) return false
        if (table != other.table) return false
        if (query != other.query) return false
        if (queryParams != other.queryParams) return false
        if (template != other.template) return false
        if (startDate != other.startDate) return false
        if (minDate != other.minDate) return false
        if (maxDate != other.maxDate) return false
        if (firstDayOfWeek != other.firstDayOfWeek) return false
        if (monthFormat != other.monthFormat) return false
        if (showMonth != other.showMonth) return false
        if (font != other.font) return false
        if (monthFont != other.monthFont) return false
        if (monthFontColor != other.monthFontColor) return false
        if (weekDayFont != other.weekDayFont) return false
        if (weekDayFontColor != other.weekDayFontColor) return false
        if (fontSize != other.fontSize) return false
        if (monthFontSize != other.monthFontSize) return false
        if (backgroundColor != other.backgroundColor) return false
        if (darkHighlightColor != other.darkHighlightColor) return false
        if (darkHighlightFontColor != other.darkHighlightFontColor) return false
        if (lightHighlightColor != other.lightHighlightColor) return false
        if (lightHighlightFontColor != other.lightHighlightFontColor) return false
        if (activeMonthBackgroundColor != other.activeMonthBackgroundColor) return false
        if (activeMonthFontColor != other.activeMonthFontColor) return false
        if (inactiveMonthBackgroundColor != other.inactiveMonthBackgroundColor) return false
        if (inactiveMonthFontColor != other.inactiveMonthFontColor) return false
        if (lineColor != other.lineColor) return false
        if (scrollDirection != other.scrollDirection) return false
        if (selectionEvent != other.selectionEvent) return false

        return true
    }

    /**
     * Folds the base hash and each field in the order equals compares them, multiplying by 31 at
     * every step; a null field contributes 0. Equal layers therefore produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (items?.hashCode() ?: 0)
        result = 31 * result + (table?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (queryParams?.hashCode() ?: 0)
        result = 31 * result + (template?.hashCode() ?: 0)
        result = 31 * result + (startDate?.hashCode() ?: 0)
        result = 31 * result + (minDate?.hashCode() ?: 0)
        result = 31 * result + (maxDate?.hashCode() ?: 0)
        result = 31 * result + (firstDayOfWeek?.hashCode() ?: 0)
        result = 31 * result + (monthFormat?.hashCode() ?: 0)
        result = 31 * result + (showMonth?.hashCode() ?: 0)
        result = 31 * result + (font?.hashCode() ?: 0)
        result = 31 * result + (monthFont?.hashCode() ?: 0)
        result = 31 * result + (monthFontColor?.hashCode() ?: 0)
        result = 31 * result + (weekDayFont?.hashCode() ?: 0)
        result = 31 * result + (weekDayFontColor?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        result = 31 * result + (monthFontSize?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (darkHighlightColor?.hashCode() ?: 0)
        result = 31 * result + (darkHighlightFontColor?.hashCode() ?: 0)
        result = 31 * result + (lightHighlightColor?.hashCode() ?: 0)
        result = 31 * result + (lightHighlightFontColor?.hashCode() ?: 0)
        result = 31 * result + (activeMonthBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (activeMonthFontColor?.hashCode() ?: 0)
        result = 31 * result + (inactiveMonthBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (inactiveMonthFontColor?.hashCode() ?: 0)
        result = 31 * result + (lineColor?.hashCode() ?: 0)
        result = 31 * result + (scrollDirection?.hashCode() ?: 0)
        result = 31 * result + (selectionEvent?.hashCode() ?: 0)
        return result
    }


    /**
     * One calendar entry with colors, text, optional image and crunch settings, a date and its
     * actions. origText is filled only by CalendarLayer.translate.
     */
    class CalendarItem {
        var color: String? = null
        var fontColor: String? = null
        var text: String? = null
        var image: String? = null
        var imageCruncherConfig: ImageCruncher? = null
        var fallback: String? = null
        var date: String? = null
        /**
         * The emptyList default is overwritten by the JSON constructor with whatever getActions
         * returns, which may be null.
         */
        var actions:List<Action>? = emptyList()
        /**
         * Holds the text before its first translation. It is not read from JSON, not written by
         * toJSON and not part of equals or hashCode.
         */
        var origText: String? = null

        constructor(json: JSON) {
            color = json.getString("color")
            fontColor = json.getString("fontColor")
            text = json.getString("text")
            image = json.getString("image")
            // Reads the "imageCruncher" key first and falls back to "imageCruncherConfig". toJSON
            // writes only the latter key, so a round trip is picked up by the fallback.
            imageCruncherConfig = json.getImageCruncher("imageCruncher") ?: json.getImageCruncher("imageCruncherConfig")
            fallback = json.getString("fallback")
            date = json.getString("date")
            actions = json.getActions("actions")
        }

        /**
         * Writes only non-null fields, passing the value before the key to put. After translate,
         * "text" holds the translated string and the original text is not written.
         */
        fun toJSON():JSON {
            val json = JSON()
            color?.also { json.put(it, "color") }
            fontColor?.also { json.put(it, "fontColor") }
            text?.also { json.put(it, "text") }
            image?.also { json.put(it, "image") }
            imageCruncherConfig?.also { json.put(it,"imageCruncherConfig") }
            fallback?.also { json.put(it, "fallback") }
            date?.also { json.put(it, "date") }
            actions?.also { json.put(it, "actions") }
            return json
        }

        /**
         * Compares all fields except origText, so two entries with the same current text are equal
         * whether or not either was translated.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as CalendarItem

            if (color != other.color) return false
            if (fontColor != other.fontColor) return false
            if (text != other.text) return false
            if (image != other.image) return false
            if (imageCruncherConfig != other.imageCruncherConfig) return false
            if (fallback != other.fallback) return false
            if (date != other.date) return false
            if (actions != other.actions) return false

            return true
        }

        /**
         * Uses the same fields as equals, skipping origText, with 0 for null and 31 as the
         * multiplier, keeping equal entries' hashes equal.
         */
        override fun hashCode(): Int {
            var result = color?.hashCode() ?: 0
            result = 31 * result + (fontColor?.hashCode() ?: 0)
            result = 31 * result + (text?.hashCode() ?: 0)
            result = 31 * result + (image?.hashCode() ?: 0)
            result = 31 * result + (imageCruncherConfig?.hashCode() ?: 0)
            result = 31 * result + (fallback?.hashCode() ?: 0)
            result = 31 * result + (date?.hashCode() ?: 0)
            result = 31 * result + (actions?.hashCode() ?: 0)
            return result
        }
    }

}
