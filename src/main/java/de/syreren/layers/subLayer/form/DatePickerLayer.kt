/*
 * Holds a date picker's settings, read from JSON, and supports translating its two titles,
 * copying, merging and value comparison. The constructor fills the nullable fields from JSON keys.
 * translate replaces title and untilTitle with translated text and keeps the source text in
 * origTitle and origUntilTitle. merge starts from copy and overlays the non-null values of another
 * DatePickerLayer. equals and hashCode cover the same fields, leaving out origTitle and
 * origUntilTitle.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.enums.DatePickerMode
import de.syreren.layers.Layer

class DatePickerLayer : FormLayer {
    var dateMode: DatePickerMode? = null
    var displayFormat: String? = null
    var format: String? = null
    var title: String? = null
    /**
     * Source text of title, set only by translate or copied; the JSON constructor never reads it,
     * so it starts null.
     */
    var origTitle: String? = null
    var formDisplayKey: String? = null
    var onlyFuture: Boolean? = null
    var onlyPast: Boolean? = null
    var onDatePicked: String? = null
    var accentColor: String? = null
    var minDate: String? = null
    var maxDate: String? = null
    var untilTitle: String? = null
    /**
     * Source text of untilTitle, kept the same way as origTitle.
     */
    var origUntilTitle: String? = null
    var untilFormDataKey: String? = null
    var untilFormDisplayKey: String? = null

    /**
     * Each field comes from one JSON key; origTitle and origUntilTitle are not read here.
     */
    constructor(json: JSON) : super(json){
        dateMode = json.getDatePickerMode("mode")
        displayFormat = json.getString("displayFormat")
        format = json.getString("format")
        title = json.getString("title")
        formDisplayKey = json.getString("formDisplayKey")
        onlyFuture = json.getBoolean("onlyFuture")
        onlyPast = json.getBoolean("onlyPast")
        onDatePicked = json.getString("onDatePicked")
        accentColor = json.getString("accentColor")
        minDate = json.getString("minDate")
        maxDate = json.getString("maxDate")
        untilTitle = json.getString("untilTitle")
        untilFormDataKey = json.getString("untilFormDataKey")
        untilFormDisplayKey = json.getString("untilFormDisplayKey")
    }

    /**
     * Gives copy an empty instance whose fields are then assigned one by one.
     */
    private constructor(): super()


    // The untranslated texts are kept in origTitle / origUntilTitle so a later call can translate them again.
    override suspend fun translate(
        translationStore: TranslationStore,
        language: String
    ): Boolean {
        // Starts from the parent's result, so true is returned if the parent or either title was
        // translated.
        var itWasTranslated = super.translate(translationStore, language)

        // The local shadows the field, so the assignment below needs this.title. For example, with
        // title "T" holding a translation marker, the first call sets origTitle to "T"; a later
        // call with another language again translates "T", not the earlier output.
        var title = origTitle ?: title
        if (title != null) {
            // Text without a translation marker is left as it is and origTitle stays unset.
            if (TranslationStore.containsTranslation(title)) {
                origTitle = title
                this.title = translationStore.replaceInString(title, language)
                itWasTranslated = true
            }
        }

        // Same steps as for title, applied to untilTitle and origUntilTitle.
        var untilTitle = origUntilTitle ?: untilTitle
        if (untilTitle != null) {
            if (TranslationStore.containsTranslation(untilTitle)) {
                origUntilTitle = untilTitle
                this.untilTitle = translationStore.replaceInString(untilTitle, language)
                itWasTranslated = true
            }
        }

        return itWasTranslated
    }


    override fun copy(): DatePickerLayer {
        val layer = DatePickerLayer()
        // Lets the parent fill its own fields into the new instance before the fields below are
        // set.
        super.copy(layer)

        layer.dateMode = this.dateMode
        layer.displayFormat = this.displayFormat
        layer.format = this.format
        layer.title = this.title
        // The source texts are copied too, so the copy can still be translated into another
        // language.
        layer.origTitle = this.origTitle
        layer.formDisplayKey = this.formDisplayKey
        layer.onlyFuture = this.onlyFuture
        layer.onlyPast = this.onlyPast
        layer.onDatePicked = this.onDatePicked
        layer.accentColor = this.accentColor
        layer.minDate = this.minDate
        layer.maxDate = this.maxDate
        layer.untilTitle = this.untilTitle
        layer.origUntilTitle = this.origUntilTitle
        layer.untilFormDataKey = this.untilFormDataKey
        layer.untilFormDisplayKey = this.untilFormDisplayKey

        return layer
    }

    override fun merge(other: Layer): DatePickerLayer {
        // Works on a copy, so neither this layer nor other is changed; super.merge overlays the
        // parent's fields.
        val copy = copy()
        super.merge(copy, other)

        // If other is another kind of layer, only the parent's fields come from it.
        if(other is DatePickerLayer){
            // A null in other keeps this layer's value, so a merge can never clear a field back to
            // null.
            other.dateMode?.let { copy.dateMode = it }
            other.displayFormat?.let { copy.displayFormat = it }
            other.format?.let { copy.format = it }
            // Clears origTitle so the next translate uses the new title. For example, if origTitle
            // is "A" and other.title is "B", the merged title is "B" with no source text, and
            // translate then reads "B".
            other.title?.let { copy.title = it; copy.origTitle = null }
            other.formDisplayKey?.let { copy.formDisplayKey = it }
            other.onlyFuture?.let { copy.onlyFuture = it }
            other.onlyPast?.let { copy.onlyPast = it }
            other.onDatePicked?.let { copy.onDatePicked = it }
            other.accentColor?.let { copy.accentColor = it }
            other.minDate?.let { copy.minDate = it }
            other.maxDate?.let { copy.maxDate = it }
            other.untilTitle?.let { copy.untilTitle = it; copy.origUntilTitle = null }
            other.untilFormDataKey?.let { copy.untilFormDataKey = it }
            other.untilFormDisplayKey?.let { copy.untilFormDisplayKey = it }
        }

        return copy
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact classes, so an instance of a subclass is never equal to a
        // DatePickerLayer.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as DatePickerLayer

        // origTitle and origUntilTitle are not compared, so layers that show the same titles are
        // equal even if their source texts differ.
        if (dateMode != other.dateMode) return false
        if (displayFormat != other.displayFormat) return false
        if (format != other.format) return false
        if (title != other.title) return false
        if (formDisplayKey != other.formDisplayKey) return false
        if (onlyFuture != other.onlyFuture) return false
        if (onlyPast != other.onlyPast) return false
        if (onDatePicked != other.onDatePicked) return false
        if (accentColor != other.accentColor) return false
        if (minDate != other.minDate) return false
        if (maxDate != other.maxDate) return false
        if (untilTitle != other.untilTitle) return false
        if (untilFormDataKey != other.untilFormDataKey) return false
        if (untilFormDisplayKey != other.untilFormDisplayKey) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, so equal layers get equal hashes; a null field adds 0.
        var result = super.hashCode()
        result = 31 * result + (dateMode?.hashCode() ?: 0)
        result = 31 * result + (displayFormat?.hashCode() ?: 0)
        result = 31 * result + (format?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (formDisplayKey?.hashCode() ?: 0)
        result = 31 * result + (onlyFuture?.hashCode() ?: 0)
        result = 31 * result + (onlyPast?.hashCode() ?: 0)
        result = 31 * result + (onDatePicked?.hashCode() ?: 0)
        result = 31 * result + (accentColor?.hashCode() ?: 0)
        result = 31 * result + (minDate?.hashCode() ?: 0)
        result = 31 * result + (maxDate?.hashCode() ?: 0)
        result = 31 * result + (untilTitle?.hashCode() ?: 0)
        result = 31 * result + (untilFormDataKey?.hashCode() ?: 0)
        result = 31 * result + (untilFormDisplayKey?.hashCode() ?: 0)
        return result
    }
}
