/*
 * Registers an action under ActionType.return that overrides perform rather than simplePerform and
 * always yields false without reading the context.
 */
package de.syreren.events.actions

import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class ReturnAction : BaseAction() {
    override suspend fun perform(context: EventContext): Boolean {
        return false
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.`return`, ReturnAction())
        }
    }
}
