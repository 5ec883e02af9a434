/*
 * Extends FormLayer with picker settings: media types, capture, multiple selection, cropping, size
 * and quality values, a MIME type, and data keys for the picked file's name, type and data. The
 * JSON constructor reads these keys after FormLayer has read its own. copy and merge first handle
 * the inherited fields through FormLayer and then the picker fields. In merge, each picker value
 * that the other layer sets overrides the copy's value.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.layers.Layer
import de.syreren.layers.enums.MediaType

class PickerLayer : FormLayer {
    var mediaType: MediaType? = null
    var mediaTypes: List<MediaType>? = null
    /**
     * The nullable flags and numbers use null to mean "not set", so merge can tell an unset value
     * apart from false or 0.
     */
    var allowCapture: Boolean? = null
    var previewKey: String? = null
    var allowsMultipleSelection: Boolean? = null
    var enableCrop: Boolean? = null
    var maxDimension: Int? = null
    var desiredWidth: Int? = null
    var desiredHeight: Int? = null
    var quality: String? = null
    var mimeType: String? = null
    var fileNameKey: String? = null
    var fileTypeKey: String? = null
    var fileDataKey: String? = null

    var onPicked: String? = null

    var onPickedMediaType: String? = null

    /**
     * Used only by copy, which then fills the fields itself. Other callers build the layer from
     * JSON.
     */
    private constructor() : super()

    constructor(json: JSON) : super(json) {
        this.mediaType = json.getMediaType("mediaType")
        this.mediaTypes = json.getListMediaType("mediaTypes")
        this.allowCapture = json.getBoolean("allowCapture")
        this.previewKey = json.getString("previewKey")
        // Accepts both spellings of the key. allowMultipleSelection takes precedence, and
        // allowsMultipleSelection is used only when the first lookup returns null.
        this.allowsMultipleSelection =
            json.getBoolean("allowMultipleSelection") ?: json.getBoolean("allowsMultipleSelection")
        this.enableCrop = json.getBoolean("enableCrop")
        this.maxDimension = json.getInteger("maxDimension")
        this.desiredWidth = json.getInteger("desiredWidth")
        this.desiredHeight = json.getInteger("desiredHeight")
        this.quality = json.getString("quality")
        this.mimeType = json.getString("mimeType")
        this.fileNameKey = json.getString("fileNameKey")
        this.fileTypeKey = json.getString("fileTypeKey")
        this.fileDataKey = json.getString("fileDataKey")
        this.onPicked = json.getString("onPicked")
    }

    override fun copy(): PickerLayer {
        val result = PickerLayer()
        // FormLayer.copy(result) sets the Layer and form fields on the new instance before the
        // picker fields below are copied.
        super.copy(result)
        result.mediaType = this.mediaType
        result.allowCapture = this.allowCapture
        result.previewKey = this.previewKey
        result.allowsMultipleSelection = this.allowsMultipleSelection
        result.enableCrop = this.enableCrop
        result.maxDimension = this.maxDimension
        result.desiredWidth = this.desiredWidth
        result.desiredHeight = this.desiredHeight
        result.quality = this.quality
        result.mimeType = this.mimeType
        result.mediaTypes = this.mediaTypes
        result.fileNameKey = this.fileNameKey
        result.fileTypeKey = this.fileTypeKey
        result.fileDataKey = this.fileDataKey
        result.onPicked = this.onPicked
        return result
    }

    override fun merge(other: Layer): PickerLayer {
        val result: PickerLayer = this.copy()
        // This resolves to FormLayer.merge(result, other), which merges the Layer and form fields.
        // When other is not a PickerLayer, only that step applies and the picker fields keep the
        // values copied from this layer.
        this.merge(result, other)
        if (other is PickerLayer) {
            other.let {
                it.mediaType?.let { v -> result.mediaType = v }
                it.allowCapture?.let { v -> result.allowCapture = v }
                it.previewKey?.let { v -> result.previewKey = v }
                it.allowsMultipleSelection?.let { v -> result.allowsMultipleSelection = v }
                it.enableCrop?.let { v -> result.enableCrop = v }
                it.maxDimension?.let { v -> result.maxDimension = v }
                it.desiredWidth?.let { v -> result.desiredWidth = v }
                it.desiredHeight?.let { v -> result.desiredHeight = v }
                it.quality?.let { v -> result.quality = v }
                it.mimeType?.let { v -> result.mimeType = v }
                // mediaTypes is replaced only by a non-empty list. Example: a one-element list
                // merged with an empty list still has its one element.
                if (it.mediaTypes?.isNotEmpty() == true) result.mediaTypes = it.mediaTypes
                it.fileNameKey?.let { v -> result.fileNameKey = v }
                it.fileTypeKey?.let { v -> result.fileTypeKey = v }
                it.fileDataKey?.let { v -> result.fileDataKey = v }
                it.onPicked?.let { v -> result.onPicked = v }
            }

        }
        return result
    }

    // Equals & Hashcode
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes keeps a PickerLayer from being equal to a plain FormLayer.
        // super.equals checks the inherited fields.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as PickerLayer

        // mediaType is compared by reference, not with equals.
        if (mediaType !== other.mediaType) return false
        if (mediaTypes != other.mediaTypes) return false
        if (allowCapture != other.allowCapture) return false
        if (previewKey != other.previewKey) return false
        if (allowsMultipleSelection != other.allowsMultipleSelection) return false
        if (enableCrop != other.enableCrop) return false
        if (maxDimension != other.maxDimension) return false
        if (desiredWidth != other.desiredWidth) return false
        if (desiredHeight != other.desiredHeight) return false
        if (quality != other.quality) return false
        if (mimeType != other.mimeType) return false
        if (fileNameKey != other.fileNameKey) return false
        if (fileTypeKey != other.fileTypeKey) return false
        if (fileDataKey != other.fileDataKey) return false
        if (onPicked != other.onPicked) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from FormLayer's hash, which already covers the inherited fields.
        var result = super.hashCode()
        result = 31 * result + (mediaType?.hashCode() ?: 0)
        result = 31 * result + (mediaTypes?.hashCode() ?: 0)
        result = 31 * result + (allowCapture?.hashCode() ?: 0)
        result = 31 * result + (previewKey?.hashCode() ?: 0)
        result = 31 * result + (allowsMultipleSelection?.hashCode() ?: 0)
        result = 31 * result + (enableCrop?.hashCode() ?: 0)
        // For these Int? fields, Kotlin's nullable hashCode() already returns 0 for null.
        result = 31 * result + (maxDimension.hashCode() ?: 0)
        result = 31 * result + (desiredWidth.hashCode() ?: 0)
        result = 31 * result + (desiredHeight.hashCode() ?: 0)
        result = 31 * result + (maxDimension.hashCode() ?: 0)
        result = 31 * result + (desiredWidth.hashCode() ?: 0)
        result = 31 * result + (desiredHeight.hashCode() ?: 0)
        result = 31 * result + (quality?.hashCode() ?: 0)
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + (fileNameKey?.hashCode() ?: 0)
        result = 31 * result + (fileTypeKey?.hashCode() ?: 0)
        result = 31 * result + (fileDataKey?.hashCode() ?: 0)
        result = 31 * result + (onPicked?.hashCode() ?: 0)
        return result
    }


}
