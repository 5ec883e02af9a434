/*
 * Runs the action list of the case that matches an evaluated value, for the switch action. The
 * "value" parameter is evaluated with the event's context, parameters, layer view and data, and
 * the result selects an action list from "cases". Those actions run through
 * AFEventHandling.handleActions in a new EventContext. That context copies the caller's views,
 * data, event parameter and delimiters but leaves its first five fields null.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluateContext
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class SwitchAction : BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.switch, SwitchAction())
        }
    }

    override suspend fun perform(context: EventContext) : Boolean {
        val params = JSON(context.parameter)
        // A missing value or missing cases ends the action with true.
        val valueJson = params.getJSON("value") ?: return true
        val value = Evaluable(valueJson)
        val conditions = params.getJSON("cases") ?: return true
        val evaluateContext = EvaluateContext(
            context.ctx,
            context.eventParameter.toJSONString(),
            context.layerView,
            context.data,
            null
        )
        // The evaluated value is the key into "cases"; a null value matches no case.
        val result = value.evaluate(evaluateContext)
        var actions = result?.let { conditions.getActions(it) }

        if (actions == null) {
            // "_default" is tried when no case matches the result.
            actions= conditions.getActions("_default")
        }

        // Neither a matching case nor "_default" means nothing runs, and the action returns true.
        if (actions == null) {
            return true
        }

        val eventContext = EventContext(
            null,
            null,
            null,
            null,
            null,
            context.ctx,
            context.lifecycleOwner,
            context.mosView,
            context.layerView,
            context.mosViewInstance,
            context.data,
            context.eventParameter,
            context.delimiters
        )

        // The result of the chosen actions becomes this action's result.
        return AFEventHandling.handleActions(actions, eventContext)
    }
}
