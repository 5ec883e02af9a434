/*
 * Reads a leading and a trailing delimiter from the parameter JSON and stores them as one pair on
 * the event context; init registers the action under ActionType.setDelimiters.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

/**
 * sets start and end delimiters
 *
 * Expects a JSON in the form:
 * {
 *   "leadingDelimiter" : "string",
 *   "trailingDelimiter" : "string",
 * }
 */
class SetDelimitersAction : BaseAction() {

    override suspend fun simplePerform(context: EventContext) {
        val json = JSON(context.parameter)
        val leadingDelimiter = json.getString("leadingDelimiter") ?: return
        val trailingDelimiter = json.getString("trailingDelimiter")  ?: return
        // If either string is missing, the method returns before this line and the context keeps
        // its earlier delimiters. Otherwise the new list replaces the previous one.
        context.delimiters = listOf(leadingDelimiter to trailingDelimiter)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.setDelimiters, SetDelimitersAction())
        }
    }
}
