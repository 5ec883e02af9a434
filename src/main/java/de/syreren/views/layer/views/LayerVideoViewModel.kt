/*
 * Holds a video layer's state as delta-observable fields. These are the size, state, duration and
 * progress callbacks, the source and subtitle settings, the playback options, and one integer
 * command field each for stop, pause, resume, restart and destroy.
 */
package de.syreren.views.layer.views

import de.syreren.layers.enums.ReplayMode
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt

class LayerVideoViewModel : LayerViewBaseModel(
) {
    val sizeCallback =
        ObservableDeltaField<Function2<Int, Int, Unit>>()
    val stateCallback =
        ObservableDeltaField<Function1<String, Unit>>()
    val durationCallback =
        ObservableDeltaField<Function1<Int, Unit>>(
        )
    val progressCallback =
        ObservableDeltaField<Function2<Double, Int, Unit>>(
        )

    val autoPlay = ObservableDeltaBoolean(false)
    val replayMode = ObservableDeltaField<ReplayMode>()
    val hasPlaybackControls = ObservableDeltaBoolean()
    val isLiveStream = ObservableDeltaBoolean()
    val url = ObservableDeltaField<String>()
    val subTitle = ObservableDeltaField<String>()
    val subTitleType = ObservableDeltaInt(-1)
    val requireCache = ObservableDeltaBoolean(false)
    /**
     * Each command field starts at -1, as does subTitleType.
     */
    val stop = ObservableDeltaInt(-1)
    val pause = ObservableDeltaInt(-1)
    val resume = ObservableDeltaInt(-1)
    val restart = ObservableDeltaInt(-1)
    val destroy = ObservableDeltaInt(-1)
    /**
     * Unlike the other boolean fields, inFrame starts as true.
     */
    val inFrame = ObservableDeltaBoolean(true)
}
