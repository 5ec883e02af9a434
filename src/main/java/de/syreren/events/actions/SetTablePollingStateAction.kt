/*
 * Reads a table name and a polling state from the action parameters, sets them as that table's
 * polling duration in the backend database's table source manager, then restarts that table's
 * timer.
 */
package de.syreren.events.actions

import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class SetTablePollingStateAction : BaseAction() {

    override suspend fun simplePerform(context: EventContext) {
        val jSONObject = JSON(context.parameter)
        val table = jSONObject.getString("table")
        val state = jSONObject.getString("state")
        // Without a BaseActivity context the action returns before the parameters are even
        // checked.
        val activity = context.ctx as? BaseActivity ?: return
        val mos = (activity.application as Mos).backendService
        // Both fields are required; if either is missing, nothing is changed.
        if (table == null || state == null) {
            return
        }
        mos.database?.tableSourceManager?.setDuration(table, state)
        // The restart comes after setDuration, and both calls are skipped when database is null.
        mos.database?.restartTimer(table)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.setTablePollingState, SetTablePollingStateAction())
        }
    }
}
