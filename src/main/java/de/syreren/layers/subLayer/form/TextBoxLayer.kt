/*
 * Describes a text input box in a form: its display, keyboard and hint settings, each held as a
 * nullable value. The JSON constructor fills these after the base class has read its part.
 * translate replaces the hint with its translation and keeps the source text in origHint, so that
 * a later call for another language starts from the source again. copy builds an empty instance
 * through the private constructor and copies every field, origHint included. merge copies this
 * layer and then lays the non-null fields of another TextBoxLayer over it, while equals and
 * hashCode compare every field except origHint.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.enums.InputType
import de.syreren.enums.KeyboardLayout
import de.syreren.enums.LineBreakMode
import de.syreren.enums.ReturnKeyType
import de.syreren.enums.ScaleType
import de.syreren.enums.getScaleType
import de.syreren.layers.Layer

class TextBoxLayer: FormLayer {

    /**
     * Every setting is nullable, and merge treats null as unset: a null in the other layer leaves
     * this layer's value in place.
     */
    var scaleType: ScaleType? = null
    var font: String? = null
    var fontColor: String? = null
    var fontSize: String? = null
    var lineBreakMode: LineBreakMode? = null
    var maxLines: Int? = null
    var inputType: InputType? = null
    var isPassword: Boolean? = null
    var keyboardLayout: KeyboardLayout? = null
    var returnKeyType: ReturnKeyType? = null
    var hint: String? = null
    // Untranslated hint text, kept so the hint can be translated again for another language
    var origHint: String? = null
    var hintFontColor: String? = null
    var isUseBackground: Boolean? = null
    var hasClearButton: Boolean? = null
    var autoComplete: AutoComplete? = null
    var isReadOnly: Boolean? = null
    var closeKeyboardOnReturn: Boolean? = null
    var automaticCapitalisation: String? = null
    var scaleToFit: Boolean? = null

    /**
     * super(jsonObject) runs first, so the base fields are read before these. origHint is not read
     * from JSON and stays null until translate sets it.
     */
    constructor(jsonObject: JSON): super(jsonObject) {
        this.scaleType = jsonObject.getScaleType("scaleType")
        this.fontColor = jsonObject.getString("fontColor")
        this.font = jsonObject.getString("font")
        this.fontSize = jsonObject.getString("fontSize")
        this.lineBreakMode = jsonObject.getAFLineBreakMode("lineBreakMode")
        this.maxLines = jsonObject.getInteger("maxLines")
        this.autoComplete = jsonObject.getAutoComplete("autoComplete")
        this.isReadOnly = jsonObject.getBoolean("readOnly")
        this.inputType = jsonObject.getAFInputType("inputType")
        this.isPassword = jsonObject.getBoolean("isPassword")
        this.keyboardLayout = jsonObject.getAFKeyboardLayout("keyboardLayout")
        this.returnKeyType = jsonObject.getAFReturnKeyType("returnKeyType")
        this.hint = jsonObject.getString("hint")
        this.hintFontColor = jsonObject.getString("hintFontColor")
        this.isUseBackground = jsonObject.getBoolean("useBackground")
        this.scaleToFit = jsonObject.getBoolean("scaleToFit")
        this.hasClearButton = jsonObject.getBoolean("hasClearButton")
        this.closeKeyboardOnReturn = jsonObject.getBoolean("closeKeyboardOnReturn")
        this.automaticCapitalisation = jsonObject.getString("automaticCapitalisation")
    }

    /**
     * Private, so only this class can call it; copy uses it to get a blank instance to fill.
     */
    private constructor(): super()

    /**
     * Returns true if the base translation reported a change or if the hint was replaced here.
     * Otherwise it passes on the base result unchanged.
     */
    override suspend fun translate(translationStore: TranslationStore, language: String): Boolean {
        var result = super.translate(translationStore, language)

        // origHint is preferred so a second call translates the source and not an earlier output.
        // For example, a call for "de" stores the source in origHint and sets hint to the German
        // text; a later call for "en" starts from origHint again.
        val hint = this.origHint ?: this.hint
        // A hint that TranslationStore.containsTranslation rejects is left as it is, and origHint
        // is not touched.
        if (hint != null && TranslationStore.containsTranslation(hint)) {
            this.origHint = hint
            this.hint = translationStore.replaceInString(hint, language)
            result = true
        }

        return result
    }

    override fun copy(): TextBoxLayer {
        val newLayer: TextBoxLayer = TextBoxLayer()

        // Fills the base-class fields of newLayer before the text box fields below are set.
        super.copy(newLayer)
        newLayer.scaleType = this.scaleType
        newLayer.font = this.font
        newLayer.fontColor = this.fontColor
        newLayer.fontSize = this.fontSize
        newLayer.lineBreakMode = this.lineBreakMode
        newLayer.maxLines = this.maxLines
        newLayer.autoComplete = this.autoComplete
        newLayer.isReadOnly = this.isReadOnly
        newLayer.inputType = this.inputType
        newLayer.isPassword = this.isPassword
        newLayer.keyboardLayout = this.keyboardLayout
        newLayer.returnKeyType = this.returnKeyType
        newLayer.hint = this.hint
        // origHint is carried over so the copy can still be translated into another language from
        // the source text.
        newLayer.origHint = this.origHint
        newLayer.hintFontColor = this.hintFontColor
        newLayer.isUseBackground = this.isUseBackground
        newLayer.scaleToFit = this.scaleToFit
        newLayer.hasClearButton = this.hasClearButton
        newLayer.closeKeyboardOnReturn = this.closeKeyboardOnReturn
        newLayer.automaticCapitalisation = this.automaticCapitalisation

        return newLayer
    }

    /**
     * Never changes this layer or other; the result is a fresh copy with the overlay applied.
     */
    override fun merge(other: Layer): TextBoxLayer {
        val newLayer = copy()
        // Runs the two-argument merge on newLayer and other before the text box fields are
        // overlaid.
        merge(newLayer, other)

        // If other is some other kind of layer, only the step above applies and every text box
        // field keeps this layer's value.
        if (other is TextBoxLayer) {
            other.scaleType?.let { newLayer.scaleType = other.scaleType }
            other.font?.let { newLayer.font = other.font }
            other.fontColor?.let { newLayer.fontColor = other.fontColor }
            other.fontSize?.let { newLayer.fontSize = other.fontSize }
            other.lineBreakMode?.let { newLayer.lineBreakMode = other.lineBreakMode }
            other.maxLines?.let { newLayer.maxLines = other.maxLines }
            other.autoComplete?.let { newLayer.autoComplete = other.autoComplete }
            other.isReadOnly?.let { newLayer.isReadOnly = other.isReadOnly }
            other.inputType?.let { newLayer.inputType = other.inputType }
            other.isPassword?.let { newLayer.isPassword = other.isPassword }
            other.keyboardLayout?.let { newLayer.keyboardLayout = other.keyboardLayout }
            other.returnKeyType?.let { newLayer.returnKeyType = other.returnKeyType }
            // Clearing origHint makes the incoming hint the new source. If it were kept, the next
            // translate would start from the old source and undo the merge. For example, with an
            // origHint of "A" and an incoming hint of "B", translate now works from "B".
            other.hint?.let { newLayer.hint = other.hint; newLayer.origHint = null }
            other.hintFontColor?.let { newLayer.hintFontColor = other.hintFontColor }
            other.isUseBackground?.let { newLayer.isUseBackground = other.isUseBackground }
            other.scaleToFit?.let { newLayer.scaleToFit = other.scaleToFit }
            other.hasClearButton?.let { newLayer.hasClearButton = other.hasClearButton }
            other.closeKeyboardOnReturn?.let { newLayer.closeKeyboardOnReturn = other.closeKeyboardOnReturn }
            other.automaticCapitalisation?.let { newLayer.automaticCapitalisation = other.automaticCapitalisation }
        }

        return newLayer
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing the exact class means an instance of a subclass never equals a plain
        // TextBoxLayer.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as TextBoxLayer

        if (scaleType != other.scaleType) return false
        if (font != other.font) return false
        if (fontColor != other.fontColor) return false
        if (fontSize != other.fontSize) return false
        if (lineBreakMode != other.lineBreakMode) return false
        if (maxLines != other.maxLines) return false
        if (autoComplete != other.autoComplete) return false
        if (isReadOnly != other.isReadOnly) return false
        if (inputType != other.inputType) return false
        if (isPassword != other.isPassword) return false
        if (keyboardLayout != other.keyboardLayout) return false
        if (returnKeyType != other.returnKeyType) return false
        // Only the current hint is compared, so two layers showing the same hint are equal even if
        // their origHint values differ.
        if (hint != other.hint) return false
        if (hintFontColor != other.hintFontColor) return false
        if (isUseBackground != other.isUseBackground) return false
        if (scaleToFit != other.scaleToFit) return false
        if (closeKeyboardOnReturn != other.closeKeyboardOnReturn) return false
        if (automaticCapitalisation != other.automaticCapitalisation) return false
        return hasClearButton == other.hasClearButton
    }

    /**
     * Uses the same fields as equals, also leaving out origHint, so layers that are equal get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (scaleType?.hashCode() ?: 0)
        result = 31 * result + (font?.hashCode() ?: 0)
        result = 31 * result + (fontColor?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        result = 31 * result + (lineBreakMode?.hashCode() ?: 0)
        // maxLines is added as its own hash value: with a result of 10 and maxLines of 3, the step
        // gives 31 * 10 + 3 = 313, and null adds 0.
        result = 31 * result + (maxLines ?: 0)
        result = 31 * result + (autoComplete?.hashCode() ?: 0)
        result = 31 * result + (isReadOnly?.hashCode() ?: 0)
        result = 31 * result + (inputType?.hashCode() ?: 0)
        result = 31 * result + (isPassword?.hashCode() ?: 0)
        result = 31 * result + (keyboardLayout?.hashCode() ?: 0)
        result = 31 * result + (returnKeyType?.hashCode() ?: 0)
        result = 31 * result + (hint?.hashCode() ?: 0)
        result = 31 * result + (hintFontColor?.hashCode() ?: 0)
        result = 31 * result + (isUseBackground?.hashCode() ?: 0)
        result = 31 * result + (scaleToFit?.hashCode() ?: 0)
        result = 31 * result + (hasClearButton?.hashCode() ?: 0)
        result = 31 * result + (closeKeyboardOnReturn?.hashCode() ?: 0)
        result = 31 * result + (automaticCapitalisation?.hashCode() ?: 0)
        return result
    }


}
