/*
 * Runs a read query given by the "sql" and "sqlParams" keys of the action's JSON parameter and
 * hands its rows to BaseAction.success, wrapped under the key "results". Unlike ExecuteSQLAction,
 * a successful result without data counts as failure.
 */
package de.syreren.events.actions

import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class ExecuteQuerySQLAction : BaseAction() {
    companion object {
		fun init() {
			AFEventHandling.registerAction(ActionType.executeQuerySQL, ExecuteQuerySQLAction())
		}
    }

    override suspend fun perform(context: EventContext): Boolean {
        val ctx = context.ctx
        // Outside a BaseActivity, and below when "sql" is null or empty, perform returns true
        // without running anything.
        if (ctx !is BaseActivity) return true
        val json = JSON(context.parameter)

        val sql = json.getString("sql")
        if (sql.isNullOrEmpty()) return true

        val mos: Mos = ctx.application as Mos
        val backendService = mos.getBackendService()
        // A missing "sqlParams" list is passed as an empty array.
        val sqlParams = json.getListString("sqlParams") ?: emptyList()

        val database = backendService.database
        val result = database?.executeQuerySql(sql, sqlParams.toTypedArray())
        val data = result?.data
        if (result == null || !result.success || data == null) {
            return BaseAction.error(context, null)
        }
        val returnValue: HashMap<String, Any> = HashMap()
        returnValue["results"] = data
        val resultJson = JSON(returnValue)
        context.addAffectedTables(result.affectedTables);
        return BaseAction.success(context, resultJson)
    }
}
