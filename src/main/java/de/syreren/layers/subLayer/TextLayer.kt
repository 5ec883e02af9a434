/*
 * Builds a text layer's styling, content-type and link settings from a JSON payload, on top of the
 * fields the base Layer constructor reads. Every property is nullable, and null is treated as "not
 * set" throughout. copy() clones all fields through the private constructor. merge() lays the
 * non-null fields of another TextLayer over such a copy. translate() switches off the update
 * animation whenever the base translation reports a change, and equals and hashCode cover the base
 * state plus every text field.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.enums.LineBreakMode
import de.syreren.enums.ScaleType
import de.syreren.enums.getScaleType
import de.syreren.enums.TextAlign
import de.syreren.layers.Layer

/**
 * This class is here to implement the text layer.
 * @param jsonObject The [JSON] payload of the layer.
 */
class TextLayer : Layer {
    /**
     * These fields are nullable so that a key absent from the payload can stay null, and merge
     * relies on null meaning "do not override this value".
     */
    var scaleType: ScaleType? = null
    var textAlign: TextAlign? = null
    var fontColor: String? = null
    var font: String? = null
    var fontSize: String? = null
    var lineBreakMode: LineBreakMode? = null
    var maxLines: Int? = null
    var background: String? = null
    var backgroundPadding: String? = null
    var applyBackgroundPaddingToText: Boolean? = null
    var onUpdateAnimationEnabled: Boolean? = null
    var selectable: Boolean? = null
    /**
     * The integer codes here are the same values held by the companion constants, so code can
     * compare against CONTENT_TYPE_HTML and the others instead of raw numbers.
     */
    var contentType: Int? = null   // "plain" = 0,  "html" = 1, "markdown" = 2, "autohtml" = 3
    var openLinksExternally: Boolean? = null
    var openLinksAlert: Boolean?  = null
    var fontScalable: Boolean?  = null

    /**
     * The base constructor runs first and reads the shared layer fields; the text fields are then
     * read one key at a time, and contentType is the only one translated rather than stored as
     * read.
     */
    constructor(jsonObject: JSON) : super(jsonObject) {
        scaleType = jsonObject.getScaleType("scaleType")
        textAlign = jsonObject.getTextAlign("textAlign")
        fontColor = jsonObject.getString("fontColor")
        font = jsonObject.getString("font")
        fontSize = jsonObject.getString("fontSize")
        lineBreakMode = jsonObject.getAFLineBreakMode("lineBreakMode")
        maxLines = jsonObject.getInteger("maxLines")
        background = jsonObject.getString("background")
        backgroundPadding = jsonObject.getString("backgroundPadding")
        applyBackgroundPaddingToText = jsonObject.getBoolean("applyBackgroundPaddingToText")
        onUpdateAnimationEnabled = jsonObject.getBoolean("onUpdateAnimationEnabled")
        selectable = jsonObject.getBoolean("selectable")
        // Matching ignores case through lowercase(), so "HTML" gives 1 and "Markdown" gives 2; a
        // missing key or an unknown string such as "rtf" gives null, which later merges will not
        // copy over an existing value.
        contentType = when (jsonObject.getString("contentType")?.lowercase()) {
            "plain" -> 0
            "html" -> 1
            "markdown" -> 2
            "autohtml" -> 3
            else -> null
        }
        openLinksExternally = jsonObject.getBoolean("openLinksExternally")
        openLinksAlert = jsonObject.getBoolean("openLinksAlert")
        fontScalable = jsonObject.getBoolean("fontScalable")
    }

    /**
     * Used only by copy(); it leaves every text field null until copy() fills them, and the base
     * fields are filled by super.copy.
     */
    private constructor()

    /**
     * Creates and returns an independent copy of this instance.
     * @return A copy of the instance.
     */
    override fun copy(): TextLayer {
        val textLayer = TextLayer()
        // Copies the base Layer state into the fresh instance, which has no JSON of its own,
        // before the text fields are assigned below.
        super.copy(textLayer)

        textLayer.scaleType = this.scaleType
        textLayer.textAlign = this.textAlign
        textLayer.font = this.font
        textLayer.fontColor = this.fontColor
        textLayer.fontSize = this.fontSize
        textLayer.lineBreakMode = this.lineBreakMode
        textLayer.maxLines = this.maxLines
        textLayer.background = this.background
        textLayer.backgroundPadding = this.backgroundPadding
        textLayer.applyBackgroundPaddingToText = this.applyBackgroundPaddingToText
        textLayer.onUpdateAnimationEnabled = this.onUpdateAnimationEnabled
        textLayer.selectable = this.selectable
        textLayer.contentType = this.contentType
        textLayer.openLinksExternally = this.openLinksExternally
        textLayer.openLinksAlert = this.openLinksAlert
        textLayer.fontScalable = this.fontScalable

        return textLayer
    }

    /**
     * Overrides the super method [Layer.translate]; if the layer was translated,
     * the update animation is disabled by setting onUpdateAnimationEnabled to false.
     * @param translationStore The [TranslationStore] containing the translations
     * @param language The language which to translate
     * @return true if the layer is translated.
     */
    override suspend fun translate(
        translationStore: TranslationStore,
        language: String
    ) : Boolean {
        // Only a true result turns the animation off; when nothing changed, the previous value,
        // including null, is left as it was.
        val isChanged = super.translate(translationStore, language)

        if (isChanged) {
            onUpdateAnimationEnabled = false
        }

        return isChanged
    }

    /**
     * Returns a copy of this layer whose properties are replaced by the non-null properties of the other layer.
     * @param other The new layer with the updated properties.
     * @return The updated [TextLayer] Object with the overridden properties.
     */
    override fun merge(other: Layer) : TextLayer {
            // All writes go to this copy, so the layer merge is called on keeps its own values.
            val overridden = this.copy()

            // The two-argument merge receives the copy and the other layer first; if other is not
            // a TextLayer, the safe cast below yields null, and this call is the only change made
            // to the copy.
            merge(overridden, other)

            (other as? TextLayer)?.let { overridingTextLayer ->

                overridingTextLayer.scaleType?.let { overridden.scaleType = it }
                overridingTextLayer.textAlign?.let { overridden.textAlign = it }
                overridingTextLayer.font?.let { overridden.font = it }
                overridingTextLayer.fontColor?.let { overridden.fontColor = it }
                overridingTextLayer.fontSize?.let { overridden.fontSize = it }
                overridingTextLayer.lineBreakMode?.let { overridden.lineBreakMode = it }
                overridingTextLayer.maxLines?.let { overridden.maxLines = it }
                overridingTextLayer.background?.let { overridden.background = it }
                overridingTextLayer.backgroundPadding?.let { overridden.backgroundPadding = it }
                overridingTextLayer.applyBackgroundPaddingToText?.let { overridden.applyBackgroundPaddingToText = it }
                overridingTextLayer.onUpdateAnimationEnabled?.let { overridden.onUpdateAnimationEnabled = it }
                // Only null is skipped, so false and 0 do override: if this layer has selectable
                // true and the other has false, the result has false, while an unset fontSize in
                // the other keeps this layer's value.
                overridingTextLayer.selectable?.let { overridden.selectable = it }
                overridingTextLayer.contentType?.let { overridden.contentType = it }
                overridingTextLayer.openLinksExternally?.let { overridden.openLinksExternally = it }
                overridingTextLayer.openLinksAlert?.let { overridden.openLinksAlert = it }
                overridingTextLayer.fontScalable?.let { overridden.fontScalable = it }

            }

            // The result is always a new TextLayer, even when other contributed no non-null text
            // fields.
            return overridden

    }

    /**
     * These constants hold the codes the constructor assigns to contentType for "plain", "html",
     * "markdown" and "autohtml".
     */
    companion object {
        const val CONTENT_TYPE_PLAIN = 0
        const val CONTENT_TYPE_HTML = 1
        const val CONTENT_TYPE_MARKDOWN = 2
        const val CONTENT_TYPE_AUTO_HTML = 3
    }

    /**
     * Identity is checked first as a shortcut; after that, the runtime classes must match exactly,
     * so any other Layer kind is unequal before any field is compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Base layer state must match before the text fields are compared.
        if (!super.equals(other)) return false

        other as TextLayer

        if (scaleType != other.scaleType) return false
        if (textAlign != other.textAlign) return false
        if (font != other.font) return false
        if (fontColor != other.fontColor) return false
        if (fontSize != other.fontSize) return false
        if (lineBreakMode != other.lineBreakMode) return false
        if (maxLines != other.maxLines) return false
        if (background != other.background) return false
        if (applyBackgroundPaddingToText != other.applyBackgroundPaddingToText) return false
        if (onUpdateAnimationEnabled != other.onUpdateAnimationEnabled) return false
        if (selectable != other.selectable) return false
        if (contentType != other.contentType) return false
        if (openLinksExternally != other.openLinksExternally) return false
        if (openLinksAlert != other.openLinksAlert) return false
        if (fontScalable != other.fontScalable) return false
        return backgroundPadding == other.backgroundPadding
    }

    /**
     * Mixes in every field that equals compares, so equal layers get equal hashes; a null field
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (scaleType?.hashCode() ?: 0)
        result = 31 * result + (textAlign?.hashCode() ?: 0)
        result = 31 * result + (font?.hashCode() ?: 0)
        result = 31 * result + (fontColor?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        result = 31 * result + (lineBreakMode?.hashCode() ?: 0)
        result = 31 * result + (maxLines?.hashCode() ?: 0)
        result = 31 * result + (background?.hashCode() ?: 0)
        result = 31 * result + (backgroundPadding?.hashCode() ?: 0)
        result = 31 * result + (applyBackgroundPaddingToText?.hashCode() ?: 0)
        result = 31 * result + (onUpdateAnimationEnabled?.hashCode() ?: 0)
        result = 31 * result + (selectable?.hashCode() ?: 0)
        // contentType is an Int, so its value is added directly; for example, markdown adds 2, and
        // null or plain both add 0.
        result = 31 * result + (contentType ?: 0)
        result = 31 * result + (openLinksExternally?.hashCode() ?: 0)
        result = 31 * result + (openLinksAlert?.hashCode() ?: 0)
        result = 31 * result + (fontScalable?.hashCode() ?: 0)
        return result
    }
}
