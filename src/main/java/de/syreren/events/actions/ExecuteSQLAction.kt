/*
 * Runs a statement given by the "sql" and "sqlParams" keys of the action's JSON parameter and
 * returns no data to the caller. On success the affected tables are added to the context before
 * BaseAction.success is called with a null payload.
 */
package de.syreren.events.actions

import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class ExecuteSQLAction : BaseAction() {
    companion object {
		fun init() {
			AFEventHandling.registerAction(ActionType.executeSQL, ExecuteSQLAction())
		}
    }

    override suspend fun perform(context: EventContext): Boolean {
        val ctx = context.ctx
        if (ctx !is BaseActivity) return true
        val json = JSON(context.parameter)

        val sql = json.getString("sql")
        if (sql.isNullOrEmpty()) return true

        val mos: Mos = ctx.application as Mos
        val backendService = mos.getBackendService()
        val sqlParams = json.getListString("sqlParams") ?: emptyList()

        val database = backendService.database
        val result = database?.executeSql(sql, sqlParams.toTypedArray())
        // A null database and an unsuccessful result both end in BaseAction.error.
        if (result == null || !result.success) {
            return BaseAction.error(context, null)
        }
        context.addAffectedTables(result.affectedTables);
        return BaseAction.success(context, null)
    }
}
