/*
 * Describes a checkbox form layer with a scale type, a list of image strings and a list of Values,
 * and adds translation of those image strings to the FormLayer behaviour. origImages holds the
 * untranslated images after a translation, so a later translate into another language works from
 * the originals rather than from already replaced strings. copy shares references through a
 * private constructor, and merge discards origImages whenever new images arrive.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.enums.ScaleType
import de.syreren.enums.getScaleType
import de.syreren.layers.Layer
import de.syreren.layers.Value

class CheckBoxLayer : FormLayer {
    var scaleType: ScaleType? = null
    var images: List<String>? = listOf()
    /**
     * Not read from JSON; it stays empty until translate replaces at least one image string.
     */
    var origImages: List<String>? = listOf()
    var values: List<Value>? = listOf()

    private constructor(): super()

    constructor(jsonObject: JSON) : super(jsonObject) {
        this.scaleType = jsonObject.getScaleType("scaleType")
        this.images = jsonObject.getListString("images")
        // The values are converted to a mutable list but stored under the read-only List type;
        // images and values become null when their getters return null, replacing the empty-list
        // defaults.
        this.values = jsonObject.getListValue("values")?.toMutableList()
    }

    suspend override fun translate(translationStore: TranslationStore, language: String): Boolean {
        val subLayerChanged = super.translate(translationStore, language)

        var labelChanged = false
        // untranslated source images, kept so later translations start from them
        val sourceImages = origImages?.takeIf { it.isNotEmpty() } ?: images
        // Each image string that TranslationStore reports as containing a translation is replaced
        // for the given language, and the rest pass through unchanged. For example, images ["a",
        // "b"] with only "a" translatable gives [translated a, "b"], sets labelChanged and records
        // ["a", "b"] in origImages.
        val images = sourceImages?.map {
            if (TranslationStore.containsTranslation(it)) {
                labelChanged = true
                return@map translationStore.replaceInString(it, language)
            } else {
                return@map it
            }
        }
        this.images = images
        // origImages is updated only when something was replaced, so a call that changes nothing
        // keeps the earlier originals.
        if (labelChanged) {
            origImages = sourceImages
        }

        // Returns true when either the base layer or the images changed.
        return labelChanged || subLayerChanged
    }

    override fun copy(): CheckBoxLayer {
        val layer: CheckBoxLayer = CheckBoxLayer()
        super.copy(layer)

        layer.scaleType = scaleType
        layer.images = images
        layer.origImages = origImages
        layer.values = values

        return layer
    }

    override fun merge(other: Layer): CheckBoxLayer {
        val layer: CheckBoxLayer = this.copy()
        merge(layer, other)
        if (other !is CheckBoxLayer) {
            return layer
        }

        if (other.scaleType != null) {
            layer.scaleType  = other.scaleType
        }
        if ((other.images?.size ?: 0) > 0) {
            layer.images  = other.images
            // Clearing origImages makes the next translate start from the newly merged images,
            // because a null origImages falls back to images.
            layer.origImages = null
        }
        if ((other.values?.size ?: 0) > 0) {
            layer.values  = other.values
        }

        return layer
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        other as CheckBoxLayer

        // origImages is left out of both equality and hashing, so two layers with the same images
        // are equal regardless of what those images were translated from.
        return if (scaleType != other.scaleType) false
        else if (images != other.images) false
        else if (values != other.values) false
        else true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (scaleType?.hashCode() ?: 0)
        result = 31 * result + (images?.hashCode() ?: 0)
        result = 31 * result + (values?.hashCode() ?: 0)
        return result
    }
}
