/*
 * Holds video playback and subtitle settings on top of the base Layer fields, and reads them from
 * a JSON object. Each setting is nullable, and null means the setting was not given. merge relies
 * on this: it works on a copy and takes another layer's setting only where that setting is
 * non-null. equals and hashCode cover the base part and all eight settings alike.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer
import de.syreren.layers.enums.ReplayMode
import de.syreren.layers.enums.SubTitleType

class VideoLayer: Layer {

    var autoplay: Boolean? = null
    var replayMode: ReplayMode? = null
    var hasPlaybackControls: Boolean? = null
    var isLiveStream: Boolean? = null
    var onStateChanged: String? = null
    var requireCache: Boolean? = null
    var subTitle: String? = null
    /**
     * Stored as the integer that SubTitleType.parseValue returns for the JSON string, not as an
     * enum value.
     */
    var subTitleType: Int? = null

    /**
     * Creates the instance through the private constructor and lets the base copy fill it before
     * setting each field here.
     */
    override fun copy(): VideoLayer {
        val newVL = VideoLayer()
        super.copy(newVL)
        newVL.autoplay = autoplay
        newVL.replayMode = replayMode
        newVL.hasPlaybackControls = hasPlaybackControls
        newVL.isLiveStream = isLiveStream
        newVL.onStateChanged = onStateChanged
        newVL.requireCache = requireCache
        newVL.subTitle = subTitle
        newVL.subTitleType = subTitleType
        return newVL
    }

    /**
     * The order of steps matters. It copies first so this layer is left unchanged, then runs the
     * base merge, then applies other's non-null settings. When other is a different Layer type,
     * only the base merge applies. Example: this layer has autoplay true and subTitle "en", and
     * other has autoplay false and subTitle null, so the result has autoplay false and subTitle
     * "en".
     */
    override fun merge(other: Layer): VideoLayer {
        val copiedObject = copy()

        super.merge(copiedObject, other)

        if (other is VideoLayer) {
            other.autoplay?.let { copiedObject.autoplay = it }
            other.replayMode?.let { copiedObject.replayMode = it }
            other.hasPlaybackControls?.let { copiedObject.hasPlaybackControls = it }
            other.isLiveStream?.let{ copiedObject.isLiveStream = it }
            other.onStateChanged?.let { copiedObject.onStateChanged = it }
            other.requireCache?.let { copiedObject.requireCache = it }
            other.subTitle?.let { copiedObject.subTitle = it }
            other.subTitleType?.let { copiedObject.subTitleType = it }
        }

        return copiedObject
    }


    // constructor / init
    private constructor(): super()

    /**
     * Reads each setting by key. The subtitle keys are the lowercase "subtitle" and
     * "subtitleType", while the fields are named subTitle and subTitleType.
     */
    constructor(jsonObject: JSON) : super(jsonObject) {
        autoplay = jsonObject.getBoolean("autoplay")
        replayMode = jsonObject.getReplayMode("replayMode")
        hasPlaybackControls = jsonObject.getBoolean("hasPlaybackControls")
        isLiveStream = jsonObject.getBoolean("isLiveStream")
        onStateChanged = jsonObject.getString("onStateChanged")
        requireCache = jsonObject.getBoolean("requireCache")
        subTitle = jsonObject.getString("subtitle")
        subTitleType = SubTitleType.parseValue(jsonObject.getString("subtitleType"))
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This is an exact class match, so a VideoLayer never equals an instance of a subclass or
        // of another Layer type, even when the base fields are the same.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as VideoLayer

        if (autoplay != other.autoplay) return false
        if (replayMode != other.replayMode) return false
        if (hasPlaybackControls != other.hasPlaybackControls) return false
        if (isLiveStream != other.isLiveStream) return false
        if (onStateChanged != other.onStateChanged) return false
        if (requireCache != other.requireCache) return false
        if (subTitle != other.subTitle) return false
        return subTitleType == other.subTitleType
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Each nullable setting contributes 0 when null, which matches equals, where two nulls
        // count as equal.
        result = 31 * result + (autoplay?.hashCode() ?: 0)
        result = 31 * result + (replayMode?.hashCode() ?: 0)
        result = 31 * result + (hasPlaybackControls?.hashCode() ?: 0)
        result = 31 * result + (isLiveStream?.hashCode() ?: 0)
        result = 31 * result + (onStateChanged?.hashCode() ?: 0)
        result = 31 * result + (requireCache?.hashCode() ?: 0)
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (subTitleType?.hashCode() ?: 0)
        return result
    }
}
