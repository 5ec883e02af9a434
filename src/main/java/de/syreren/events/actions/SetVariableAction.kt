/*
 * Registers a setVariable action that reads "variable" and "value" from the event parameter JSON.
 * It evaluates the value against a context built from the event and stores a String result as a
 * global variable on the application object. A missing key or a non-String result ends the call
 * without storing anything.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.evaluable.Evaluable
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class SetVariableAction : BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.setVariable, SetVariableAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val parameter = JSON(context.parameter)

        val varName = parameter.getString("variable")
        if (varName == null) {
            return
        }
        val value = parameter.getJSON("value")
        if (value == null) {
            return
        }
        val evaluable = Evaluable(value)
        val activity = context.ctx as? MosActivity
        val layerView = context.layerView

        // Form data is passed only when ctx is a MosActivity; otherwise it is null.
        val eCtx = de.syreren.evaluable.EvaluateContext(
            context.ctx,
            context.eventParameter.toJSONString(),
            context.layerView,
            activity?.getFormData(null),
            layerView?.tabIndex
        )

        var varValue = evaluable.evaluate(eCtx)
        // Null and any non-String result, such as a number, are dropped rather than converted.
        if (varValue !is String) {
            return
        }

        (context.ctx.applicationContext as Mos).setGlobalVariable(varName, varValue)
    }
}
