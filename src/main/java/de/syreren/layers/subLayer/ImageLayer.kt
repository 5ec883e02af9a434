/*
 * Describes an image layer: display options read from JSON on top of the base Layer state,
 * including an optional ImageCruncher and extra request headers. copy fills a privately created
 * empty instance with the base state and every field. merge starts from that copy and lets each
 * non-null field of another ImageLayer override it. equals and hashCode compare the same seven
 * fields plus the base result.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.enums.ImageFilter
import de.syreren.enums.ScaleType
import de.syreren.enums.getImageFilter
import de.syreren.enums.getScaleType
import de.syreren.layers.Layer
import de.syreren.net.NetworkOptions
import de.syreren.types.ImageCruncher
import de.syreren.types.getImageCruncher

class ImageLayer : Layer {

    var scaleType: ScaleType? = null
    var fallbackImage: String? = null
    var imageCruncherConfig: ImageCruncher? = null
    var tint: String? = null
    var additionalHeaders: List<NetworkOptions.AdditionalHeader>? = null
    var filter: ImageFilter? = null
    var preload: Boolean? = null

    constructor(jsonObject: JSON) : super(jsonObject) {

        scaleType = jsonObject.getScaleType("scaleType")
        fallbackImage = jsonObject.getString("fallbackImage")
        imageCruncherConfig = jsonObject.getImageCruncher("imageCruncher")

        tint = jsonObject.getString("tint")

        // Headers are parsed only when the list is present. Otherwise additionalHeaders stays
        // null, which merge treats as no override.
        val headers = jsonObject.getListJSON("additionalHeaders")
        if (headers != null) {

            additionalHeaders = NetworkOptions.AdditionalHeader.CREATOR.fromJson(headers)

        }

        filter = jsonObject.getImageFilter("filter")
        preload = jsonObject.getBoolean("preload")

    }

    /**
     * Private, so empty instances are created only inside this class, by copy.
     */
    private constructor()

    override fun copy (): ImageLayer {
        val layer = ImageLayer()

        super.copy(layer)

        layer.scaleType = scaleType
        layer.fallbackImage = fallbackImage
        layer.imageCruncherConfig = imageCruncherConfig
        layer.tint = tint
        // The list reference is assigned, not duplicated, so the copy and the original hold the
        // same header list object.
        layer.additionalHeaders = additionalHeaders
        layer.filter = filter
        layer.preload = preload


        return layer
    }

    override fun merge(other: Layer): ImageLayer {
        // Values from other win field by field when they are non-null. An empty header list is
        // non-null and therefore replaces the copied list, while a null list leaves it in place.
        // An other that is not an ImageLayer affects the result only through the base merge.
        return copy().also { layer ->
            super.merge(layer, other)
            if (other is ImageLayer) {
                other.let {
                    it.scaleType?.let { layer.scaleType = it }
                    it.fallbackImage?.let { layer.fallbackImage = it }
                    it.imageCruncherConfig?.let { layer.imageCruncherConfig = it }
                    it.tint?.let { layer.tint = it }
                    it.additionalHeaders?.let { layer.additionalHeaders = it }
                    it.filter?.let { layer.filter = it }
                    it.preload?.let { layer.preload = it }
                }

            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ImageLayer

        if (scaleType != other.scaleType) return false
        if (fallbackImage != other.fallbackImage) return false
        if (imageCruncherConfig != other.imageCruncherConfig) return false
        if (tint != other.tint) return false
        // The header lists compare by content, element by element, following List equality.
        if (additionalHeaders != other.additionalHeaders) return false
        if (filter != other.filter) return false
        if (preload != other.preload) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (scaleType?.hashCode() ?: 0)
        result = 31 * result + (fallbackImage?.hashCode() ?: 0)
        result = 31 * result + (imageCruncherConfig?.hashCode() ?: 0)
        result = 31 * result + (tint?.hashCode() ?: 0)
        result = 31 * result + (additionalHeaders?.hashCode() ?: 0)
        result = 31 * result + (filter?.hashCode() ?: 0)
        result = 31 * result + (preload?.hashCode() ?: 0)
        return result
    }

}
