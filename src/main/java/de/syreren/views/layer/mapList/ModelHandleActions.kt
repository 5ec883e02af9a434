/*
 * Runs the actions of a list through AFEventHandling, wrapping each in an EventContext built from
 * the action's fields, the activity, and the view's lifecycle owner, mos view and the view itself.
 */
package de.syreren.views.layer.mapList

import de.syreren.NodeActivity
import de.syreren.events.AFEventHandling
import de.syreren.layers.Action
import de.syreren.utils.context.EventContext

internal suspend fun handleActions(actions: List<Action>, activity: NodeActivity, view: MapListLayerView) {
    // Actions are handled one after another in list order; an empty list does nothing.
    actions.forEach { action ->
        AFEventHandling.handleAction(
            EventContext(
                action.actionType,
                action.param,
                action.dynamicParams,
                action.leadingDelimiter,
                action.trailingDelimiter,
                activity,
                view.lifecycleOwner.get(),
                view.mosView,
                view,
                null))
    }
}
