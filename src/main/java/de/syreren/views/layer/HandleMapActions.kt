/*
 * Passes map actions to the shared action handler, in an event context built from the view, its
 * activity and its lifecycle owner.
 */
package de.syreren.views.layer

import androidx.lifecycle.LifecycleOwner

import de.syreren.Action
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

suspend fun MapLayerView.handleMapActions(actions: List<Action>) {
    // With no activity present, no action runs at all.
    val activity = activity.get() as MosActivity? ?: return
    val context = EventContext(
        null, null, null, null, null,
        activity,
        lifecycleOwner.get() as LifecycleOwner?,
        mosView,
        null,
        activity.getMosViewInstance(),
    )

    AFEventHandling.handleActions(actions, context)
}
