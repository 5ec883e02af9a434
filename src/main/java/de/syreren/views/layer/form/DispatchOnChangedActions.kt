/*
 * Wraps a form field's new value in an event context and passes the field's onChanged actions to
 * the shared layer action handler.
 */
package de.syreren.views.layer.form

import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.layers.Action
import de.syreren.utils.context.EventContext

/**
 * Dispatches the onChanged actions for a form field.
 */
internal suspend fun FormLayerView.dispatchOnChangedActions(
    onChanged: List<Action>,
    activity: MosActivity,
    value: String
) {
    // The new value is carried as a JSON object under the key "value", and the first five context
    // arguments are left null.
    val context = EventContext(null, null, null, null, null, activity, lifecycleOwner.get(), mosView, this, activity.getMosViewInstance(), data, JSON(mapOf("value" to value)))
    AFEventHandling.handleLayerActions(onChanged, context)
}
