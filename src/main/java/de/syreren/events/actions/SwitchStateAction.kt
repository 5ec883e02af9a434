/*
 * Switches the states of a named layer for the switchState action. The layer is looked up inside
 * the nearest container: the event's layer view when it is a ContainerView, otherwise that view's
 * container, otherwise the root layout of the view instance.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView

class SwitchStateAction: BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.switchState, SwitchStateAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val parent: LayerView? = context.layerView?.let {
            if(it is ContainerView) context.layerView else (context.layerView?.container as LayerView?)
        } ?: context.mosViewInstance?.layoutRoot

        val parameter = context.parameter

        if (parent == null || parameter == null) {
            return
        }

        val params = JSON(parameter)

        val name = params.getString("layer")
        val states = params.getListString("states")
        // A missing duration becomes 0.
        val duration = params.getLong("duration") ?: 0L

        val parentNoEx = parent
        if(parentNoEx is ContainerView) {
            // The lookup runs only when the parent is a ContainerView; an unknown name changes
            // nothing.
            parentNoEx.getViewByName(name, null, true)?.switchStates(states, duration)
        }
    }
}
