/*
 * Holds the settings of a PDF layer as nullable values read from JSON, where null means not set:
 * zoom, scroll direction, font, error text, link matching and extra headers. copy builds a
 * field-by-field duplicate on top of the base Layer copy. merge starts from such a copy and lets
 * every non-null field of another PDFLayer win. translate keeps the untranslated error text in
 * origErrorMessage, so repeated calls work from the source text and not from an earlier result.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.layers.Layer
import de.syreren.layers.enums.ScrollDirection

class PDFLayer : Layer {
    var zoomable: Boolean?
    var scrollDirection: ScrollDirection?
    var fontColor: String?
    var fontSize: String?
    var font: String?
    var errorMessage: String?
    var origErrorMessage: String? = null
    var linkRegex: String?
    var linkEvent: String?
    var additionalHeaders: List<JSON>?

    @Suppress("unused")
    constructor() : super() {
        // Every field starts unset here; copy assigns all of them right after calling this
        // constructor.
        this.zoomable = null

        this.scrollDirection = null
        this.fontColor = null
        this.fontSize = null
        this.font = null
        this.errorMessage = null

        this.linkRegex = null
        this.linkEvent = null
        this.additionalHeaders = null
    }

    override suspend fun translate(translationStore: TranslationStore, language : String) : Boolean {
        var hit = super.translate(translationStore, language)
        // The stored source wins over errorMessage because after the first translation
        // errorMessage already holds translated text. A later call with another language must
        // therefore start again from origErrorMessage.
        val origErrorMessage : String? = this.origErrorMessage ?: this.errorMessage

        // Only text that TranslationStore reports as containing translations is rewritten and
        // remembered. Otherwise errorMessage stays as it is and hit keeps the base result.
        if ((origErrorMessage != null) && TranslationStore.containsTranslation(origErrorMessage)) {
            this.origErrorMessage = origErrorMessage
            errorMessage = translationStore.replaceInString(origErrorMessage, language)
            hit = true
        }

        return hit
    }

    constructor(json: JSON) : super(json) {
        // The zoom flag is read from the key allowZoom. The other properties use keys matching
        // their field names.
        this.zoomable = json.getBoolean("allowZoom")

        this.scrollDirection = json.getScrollDirection("scrollDirection")
        this.fontColor = json.getString("fontColor")
        this.fontSize = json.getString("fontSize")
        this.font = json.getString("font")
        this.errorMessage = json.getString("errorMessage")

        this.linkRegex = json.getString("linkRegex")
        this.linkEvent = json.getString("linkEvent")
        this.additionalHeaders = json.getListJSON("additionalHeaders")

    }

    override fun copy(): PDFLayer {
        val layer = PDFLayer()
        super.copy(layer)
        layer.zoomable = zoomable
        layer.scrollDirection = scrollDirection
        layer.fontColor = fontColor
        layer.fontSize = fontSize
        layer.font = font
        layer.errorMessage = errorMessage
        layer.origErrorMessage = origErrorMessage
        layer.linkRegex = linkRegex
        layer.linkEvent = linkEvent
        // additionalHeaders is assigned by reference, so the copy and this layer share one list
        // object.
        layer.additionalHeaders = additionalHeaders
        return layer
    }

    /**
     * Example: if this.font is "Arial" and other.font is null, the result keeps "Arial"; if
     * other.font is "Mono", the result gets "Mono". When other is not a PDFLayer, only the base
     * merge applies.
     */
    override fun merge(other: Layer): PDFLayer {
        val newLayer = copy()
        super.merge(newLayer, other)
        if (other is PDFLayer) {
            if (other.zoomable != null) {
                newLayer.zoomable = other.zoomable
            }
            if (other.scrollDirection != null) {
                newLayer.scrollDirection = other.scrollDirection
            }
            if (other.fontColor != null) {
                newLayer.fontColor = other.fontColor
            }
            if (other.fontSize != null) {
                newLayer.fontSize = other.fontSize
            }
            if (other.font != null) {
                newLayer.font = other.font
            }
            if (other.errorMessage != null) {
                newLayer.errorMessage = other.errorMessage
                // Clearing the stored source makes the next translate start from the new error
                // text instead of the one it replaced.
                newLayer.origErrorMessage = null
            }
            if (other.linkRegex != null) {
                newLayer.linkRegex = other.linkRegex
            }
            if (other.linkEvent != null) {
                newLayer.linkEvent = other.linkEvent
            }
            if (other.additionalHeaders != null) {
                newLayer.additionalHeaders = other.additionalHeaders
            }
        }
        return newLayer
    }

    /**
     * origErrorMessage is left out, so two layers compare by their current errorMessage only.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as PDFLayer

        if (zoomable != other.zoomable) return false
        if (scrollDirection != other.scrollDirection) return false
        if (fontColor != other.fontColor) return false
        if (fontSize != other.fontSize) return false
        if (font != other.font) return false
        if (errorMessage != other.errorMessage) return false
        if (linkRegex != other.linkRegex) return false
        if (linkEvent != other.linkEvent) return false
        if (additionalHeaders != other.additionalHeaders) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same fields as equals, in the same order, with factor 31 and 0 for null.
        // Layers that are equal therefore give equal hashes.
        var result = super.hashCode()
        result = 31 * result + (zoomable?.hashCode() ?: 0)
        result = 31 * result + (scrollDirection?.hashCode() ?: 0)
        result = 31 * result + (fontColor?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        result = 31 * result + (font?.hashCode() ?: 0)
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        result = 31 * result + (linkRegex?.hashCode() ?: 0)
        result = 31 * result + (linkEvent?.hashCode() ?: 0)
        result = 31 * result + (additionalHeaders?.hashCode() ?: 0)
        return result
    }
}
