package de.syreren.views.layer.form.picker

import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

/**
 * Runs the actions of the video picker [layer].
 */
suspend fun runPickActions(
        layer: VideoPickerLayer,
        activity: MosActivity
) = AFEventHandling.handleLayerActions(
        layer.actions,
        EventContext(
                null,
                null,
                null,
                null,
                null,
                ctx = activity,
                lifecycleOwner = layer.lifecycleOwner.get(),
                mosView = layer.mosView,
                layerView = layer,
                mosViewInstance = activity.getMosViewInstance()
        )
)
