/*
 * Holds the observable inputs for a YouTube layer: the video id, autoplay, replay mode, the
 * controls flag, and pause and destroy counters, along with a plain State that holds the running
 * flag and position.
 */
package de.syreren.views.layer.views

import de.syreren.layers.enums.ReplayMode
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt

class LayerYouTubeViewModel : LayerViewBaseModel() {
    data class State(
        var running: Boolean = false,
        var position: Float = 0f
    )

    val state = State()

    val id = ObservableDeltaField<String?>()
    val autoPlay = ObservableDeltaBoolean()
    val replayMode = ObservableDeltaField<ReplayMode?>()
    val hasPlaybackControls = ObservableDeltaBoolean()
    /**
     * Starts at -1, a value that LayerYouTubeView's setPause and setDestroy ignore.
     */
    val pause = ObservableDeltaInt(-1)
    val destroy = ObservableDeltaInt(-1)
}
