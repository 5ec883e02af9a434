/*
 * Removes a global variable, named by the JSON parameter's "variable" key, from the Mos
 * application.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class ClearVariableAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.clearVariable, ClearVariableAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        // A missing "variable" key ends the action. The following cast to Mos is unchecked, so a
        // non-Mos application context throws ClassCastException.
        var vaiableName = JSON(context.parameter).getString("variable") ?: return
        (context.ctx.applicationContext as Mos).removeGlobalVariable(vaiableName)
    }
}
