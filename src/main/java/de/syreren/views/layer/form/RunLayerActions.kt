/*
 * Hands this date picker layer's actions to the shared layer-action handler, inside an event
 * context built from the activity, lifecycle owner, view and layer.
 */
package de.syreren.views.layer.form

import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

internal suspend fun DatePickerLayerView.runLayerActions(activity: MosActivity) {
    // The first five context arguments are passed as null.
    AFEventHandling.handleLayerActions(actions, EventContext(
        null,
        null,
        null,
        null,
        null,
        activity,
        lifecycleOwner.get(),
        mosView,
        this,
        activity.getMosViewInstance()
    ))
}
