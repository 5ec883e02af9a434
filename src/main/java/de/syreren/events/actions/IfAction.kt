/*
 * Runs one of two nested action lists, chosen by a condition read from the action's JSON
 * parameter. The condition becomes an Evaluable and is evaluated against a context built from the
 * event's context, event parameters, layer view and data. The chosen list then goes to
 * AFEventHandling.handleActions with a derived EventContext, and its result becomes this action's
 * result.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluateContext
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class IfAction : BaseAction() {
    override suspend fun perform(context: EventContext): Boolean {
        val jsonParameter = JSON(context.parameter)
        // Without a "condition" object no nested action runs and the action reports true.
        val conditionJSON = jsonParameter.getJSON("condition") ?: return true

        val conditionEvaluable = Evaluable(conditionJSON)
        val thenActions = jsonParameter.getActions("then") ?: emptyList()
        val elseActions = jsonParameter.getActions("else") ?: emptyList()

        val evaluationContext = EvaluateContext(
            context.ctx,
            context.eventParameter.toJSONString(),
            context.layerView,
            context.data,
            null
        )
        val evaluated = conditionEvaluable.evaluate(evaluationContext)

        // Only the exact string "true" picks the then-branch, so a condition yielding "1" or null
        // runs the else actions.
        val actions = if(evaluated == "true") thenActions else elseActions
        // The first five constructor arguments are null; everything else is carried over from the
        // incoming context.
        val newEventContext = EventContext(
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

        return AFEventHandling.handleActions(actions, newEventContext)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.`if`, IfAction())
        }
    }
}
