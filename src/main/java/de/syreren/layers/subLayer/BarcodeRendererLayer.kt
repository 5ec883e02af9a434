/*
 * Describes a barcode layer with colours, font and an error message, built from JSON or by
 * copying. Translation replaces the error message but keeps the untranslated text in
 * origErrorMessage for later calls. merge copies this layer, applies base-class merging, then
 * overlays non-null fields from another barcode layer.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.layers.Layer

class BarcodeRendererLayer : Layer {
    var barcodeType : String? = null
    var foregroundColor : String? = null
    var backgroundColor : String? = null
    var errorMessage : String? = null
    /**
     * Holds the untranslated errorMessage once translate has replaced it; never read from JSON.
     */
    var origErrorMessage : String? = null
    var font : String? = null
    var fontSize : String? = null

    constructor() : super()
    constructor(json : JSON) : super(json) {
        barcodeType = json.getString("barcodeType")
        foregroundColor = json.getString("foregroundColor")
        backgroundColor = json.getString("backgroundColor")
        errorMessage = json.getString("errorMessage")
        font = json.getString("font")
        fontSize = json.getString("fontSize")
    }

    override suspend fun translate(translationStore: TranslationStore, language: String): Boolean {
        var result = super.translate(translationStore, language)
        // Prefers the stored original, so translating a second time, say into another language,
        // starts from the source text rather than the previous translation.
        val errorMessage = this.origErrorMessage ?: errorMessage
        // Only messages that TranslationStore reports as translatable are changed; otherwise
        // result stays whatever the base translation returned.
        if(errorMessage != null && TranslationStore.containsTranslation(errorMessage)) {
            this.origErrorMessage = errorMessage
            this.errorMessage = translationStore.replaceInString(errorMessage, language)
            result = true
        }
        return result
    }

    /**
     * Copies base state through super.copy(layer), then each own field, including origErrorMessage
     * so the copy can still be retranslated.
     */
    override fun copy(): BarcodeRendererLayer {
        val layer = BarcodeRendererLayer()
        super.copy(layer)
        layer.barcodeType = barcodeType
        layer.foregroundColor = foregroundColor
        layer.backgroundColor = backgroundColor
        layer.errorMessage = errorMessage
        layer.origErrorMessage = origErrorMessage
        layer.font = font
        layer.fontSize = fontSize
        return  layer
    }

    override fun merge(other: Layer): BarcodeRendererLayer {
        val result = copy()
        super.merge(result, other)
        if(other is BarcodeRendererLayer) {
            other.barcodeType?.let { result.barcodeType = it }
            other.foregroundColor?.let { result.foregroundColor = it }
            other.backgroundColor?.let { result.backgroundColor = it }
            // A new error message from other drops the stored original, so the next translate
            // starts from the merged text.
            other.errorMessage?.let {
                result.errorMessage = it
                result.origErrorMessage = null
            }
            other.font?.let { result.font = it }
            other.fontSize?.let { result.fontSize = it }
        }
        return  result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false
        other as BarcodeRendererLayer
        if (barcodeType != other.barcodeType) return false
        if (foregroundColor != other.foregroundColor) return false
        if (backgroundColor != other.backgroundColor) return false
        // origErrorMessage is not compared, so a translated and an untranslated layer showing the
        // same current message compare equal.
        if (errorMessage != other.errorMessage) return false
        if (font != other.font) return false
        if (fontSize != other.fontSize) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (barcodeType?.hashCode() ?: 0)
        result = 31 * result + (foregroundColor?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        result = 31 * result + (font?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        return result
    }
}
