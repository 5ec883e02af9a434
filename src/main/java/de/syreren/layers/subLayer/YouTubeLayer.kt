/*
 * Holds the autoplay, replay mode and playback control settings of a YouTube layer on top of the
 * base Layer fields, and reads them from a JSON object. A null setting means it was not given.
 * merge copies this layer and overwrites only with other's non-null settings. equals and hashCode
 * compare the base part plus these three settings.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer
import de.syreren.layers.enums.ReplayMode

class YouTubeLayer: Layer {

    var autoplay: Boolean? = null
    var replayMode: ReplayMode?  = null
    var hasPlaybackControls: Boolean? = null


    override fun copy(): YouTubeLayer {
        val newYTL = YouTubeLayer()
        super.copy(newYTL)
        newYTL.autoplay = autoplay
        newYTL.replayMode = replayMode
        newYTL.hasPlaybackControls = hasPlaybackControls
        return newYTL
    }

    /**
     * Leaves this layer unchanged. If other is not a YouTubeLayer, only the base merge applies.
     */
    override fun merge(other: Layer): YouTubeLayer {
        val copiedObject = copy()

        super.merge(copiedObject, other)

        if (other is YouTubeLayer) {
            other.autoplay?.let { copiedObject.autoplay = it }
            other.replayMode?.let { copiedObject.replayMode = it }
            other.hasPlaybackControls?.let { copiedObject.hasPlaybackControls = it }
        }

        return copiedObject
    }


    // constructor / init
    private constructor(): super()

    constructor(jsonObject: JSON) : super(jsonObject) {
        autoplay = jsonObject.getBoolean("autoplay")
        replayMode = jsonObject.getReplayMode("replayMode")
        hasPlaybackControls = jsonObject.getBoolean("hasPlaybackControls")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a YouTubeLayer and a VideoLayer with identical values
        // are never equal.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as YouTubeLayer

        if (autoplay != other.autoplay) return false
        if (replayMode != other.replayMode) return false
        return hasPlaybackControls == other.hasPlaybackControls
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (autoplay?.hashCode() ?: 0)
        result = 31 * result + (replayMode?.hashCode() ?: 0)
        result = 31 * result + (hasPlaybackControls?.hashCode() ?: 0)
        return result
    }

}
