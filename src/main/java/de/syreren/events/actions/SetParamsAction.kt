/*
 * Evaluates each entry of the action's JSON parameter against the current event context and writes
 * each non-null result back into the event parameters under the same key.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluateContext
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class SetParamsAction : BaseAction() {

    override suspend fun simplePerform(context: EventContext) {
        val ctx = context.parameter
        val parameter: JSON = JSON(ctx)
        val values = parameter.toMapJSON()
        // The evaluation context gets a string snapshot of the event parameters taken before the
        // loop, so a value set by one entry is not seen when evaluating a later entry in the same
        // call.
        val evctx = EvaluateContext(context.ctx, context.eventParameter.toJSONString(),
            context.layerView)
        values.forEach { (key, value) ->
            val evaluable = Evaluable(value)
            val actionValue = evaluable.evaluate(evctx)
            // A null result is skipped, so any existing entry for that key is left as it was.
            if(actionValue != null){
                context.eventParameter.put(actionValue, key)
            }
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.setParams, SetParamsAction())
        }
    }
}
