/*
 * Holds the settings of a select box form control: its font and scaling, an optional table, query
 * and template, a fixed list of Value entries, and line-break and indicator options. Instances
 * come from a JSON object, from copy, or from merge, which overlays the set fields of another
 * SelectBoxLayer onto a copy of this one. translate changes the display text of each Value in
 * place. Because copies share the values list, translating any layer also changes every copy that
 * holds the same list. equals and hashCode cover the inherited state and all twelve fields.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.enums.LineBreakMode
import de.syreren.enums.ScaleType
import de.syreren.enums.getScaleType
import de.syreren.layers.Layer
import de.syreren.layers.Value

class SelectBoxLayer: FormLayer {
    var scaleType: ScaleType? = null
    var font: String? = null
    var fontColor: String? = null
    var fontSize: String? = null
    var table: String? = null
    var query: String? = null
    var queryParams: List<String>? = null
    var template: String? = null
    var values: List<Value>? = null
    var lineBreakMode: LineBreakMode? = null
    var maxLines: Int? = null
    var arrowIndicator: Boolean? = null

    /**
     * Each field is read from the JSON key that has the same name as the field; lineBreakMode and
     * scaleType use their own enum readers.
     */
    constructor(jsonObject: JSON) : super(jsonObject) {
        scaleType = jsonObject.getScaleType("scaleType")
        fontColor = jsonObject.getString("fontColor")
        font = jsonObject.getString("font")
        fontSize = jsonObject.getString("fontSize")
        table = jsonObject.getString("table")
        query = jsonObject.getString("query")
        queryParams = jsonObject.getListString("queryParams")
        template = jsonObject.getString("template")
        values = jsonObject.getListValue("values")
        lineBreakMode = jsonObject.getAFLineBreakMode("lineBreakMode")
        maxLines = jsonObject.getInteger("maxLines")
        arrowIndicator = jsonObject.getBoolean("arrowIndicator")
    }

    /**
     * Only copy calls this constructor; every field starts at null so copy can then assign each
     * one.
     */
    private constructor() : super() {
        this.scaleType = null
        this.fontColor = null
        this.font = null
        this.fontSize = null
        this.table = null
        this.query = null
        this.queryParams = null
        this.template = null
        this.values = null
        this.lineBreakMode = null
        this.maxLines = null
        this.arrowIndicator = null
    }

    /**
     * Returns true if the base class translated something, or if any Value's display text held a
     * translation. Otherwise it returns false, which is also the result when values is null or
     * empty.
     */
    override suspend fun translate(translationStore: TranslationStore, language: String): Boolean {

        var ref = super.translate(translationStore, language)

        values?.forEach {
            // The text to translate is origDisplay once it exists, so later calls, for example in
            // another language, work from the untranslated source and not from text that is
            // already translated.
            var display = if (it.origDisplay != null) it.origDisplay else it.display
            if (display != null) {
                if (TranslationStore.containsTranslation(display)) {
                    // Saving the source before display is overwritten is what lets the next call
                    // take the branch above.
                    it.origDisplay = display
                    it.display = translationStore.replaceInString(display, language)
                    ref = true
                }
            }
        }

        return ref
    }

    /**
     * The lists and Value objects are shared with the copy, not duplicated, so translate on either
     * layer edits the same entries.
     */
    override fun copy(): SelectBoxLayer {
        val copy = SelectBoxLayer()
        super.copy(copy as FormLayer)
        copy.scaleType = scaleType
        copy.font = font
        copy.fontColor = fontColor
        copy.fontSize = fontSize
        copy.table = table
        copy.query = query
        copy.queryParams = queryParams
        copy.template = template
        copy.values = values
        copy.lineBreakMode = lineBreakMode
        copy.maxLines = maxLines
        copy.arrowIndicator = arrowIndicator

        return copy
    }

    /**
     * This layer is left unchanged. The result is a copy that gets the base-class merge and then
     * takes every field of other that is not null. For example, this.maxLines = 2 with
     * other.maxLines = null stays 2, and other.maxLines = 5 gives 5. A non-SelectBoxLayer argument
     * contributes only through the base-class merge.
     */
    override fun merge(other: Layer): SelectBoxLayer {
        val copy = copy()
        merge(copy as Layer, other)
        if (other is SelectBoxLayer) {
            other.scaleType?.let{ copy.scaleType = other.scaleType }
            other.font?.let{ copy.font = other.font }
            other.fontColor?.let{ copy.fontColor = other.fontColor }
            other.fontSize?.let{ copy.fontSize = other.fontSize }
            other.table?.let{ copy.table = other.table }
            other.query?.let{ copy.query = other.query }
            // For queryParams and values, an empty list also counts as unset, so [] never clears
            // the list that is already there.
            other.queryParams?.let { if (other.queryParams!!.isNotEmpty()) copy.queryParams = other.queryParams }
            other.template?.let{ copy.template = other.template }
            other.values?.let { if (other.values!!.isNotEmpty()) copy.values = other.values }
            other.lineBreakMode?.let { copy.lineBreakMode = other.lineBreakMode }
            other.maxLines?.let { copy.maxLines = other.maxLines }
            other.arrowIndicator?.let { copy.arrowIndicator = other.arrowIndicator }
        }

        return copy
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so a subclass instance is never equal to a SelectBoxLayer.
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        other as SelectBoxLayer

        if (scaleType != other.scaleType) return false
        if (font != other.font) return false
        if (fontColor != other.fontColor) return false
        if (fontSize != other.fontSize) return false
        if (table != other.table) return false
        if (query != other.query) return false
        if (queryParams != other.queryParams) return false
        if (template != other.template) return false
        if (lineBreakMode != other.lineBreakMode) return false
        if (maxLines != other.maxLines) return false
        if (arrowIndicator != other.arrowIndicator) return false
        if (values != other.values) return false

        return true
    }

    /**
     * Combines the same fields as equals, with null counted as 0 and 31 as the multiplier, so
     * equal layers always produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (scaleType?.hashCode() ?: 0)
        result = 31 * result + (font?.hashCode() ?: 0)
        result = 31 * result + (fontColor?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        result = 31 * result + (table?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (queryParams?.hashCode() ?: 0)
        result = 31 * result + (template?.hashCode() ?: 0)
        result = 31 * result + (values?.hashCode() ?: 0)
        result = 31 * result + (lineBreakMode?.hashCode() ?: 0)
        result = 31 * result + (maxLines?.hashCode() ?: 0)
        result = 31 * result + (arrowIndicator?.hashCode() ?: 0)
        return result
    }
}
