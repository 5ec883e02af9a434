/*
 * Inserts a list of JSON entries taken from the event parameters into a database table through the
 * Mos backend service. The "query" field is a dot path that locates the list, and the
 * "dataMapping" map and insert mode are passed along unchanged. Tables reported as affected are
 * added to the context before error or success is reported.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class InsertFromParams : BaseAction() {
    override suspend fun perform(context: EventContext): Boolean {
        val parameterJSON = JSON(context.parameter)

        // A missing "table" or "query", or an application that isn't a Mos, ends the action with
        // true and no database call.
        val tableName = parameterJSON.getString("table") ?: return true
        // insert mode for the database: 1 for "insertOrUpdate", otherwise 2
        val insertType = parameterJSON.getString("insertType").let {
            if (it == "insertOrUpdate") 1 else 2
        }
        val query = parameterJSON.getString("query") ?: return true
        val dataMapping = parameterJSON.getMapStringString("dataMapping")

        val mos = context.ctx.applicationContext as? Mos ?: return true
        val backendService = mos.backendService
        val entries =
            context.eventParameter.getListJSON(*query.split(".").toTypedArray())

        val result = backendService.database?.insertIntoTable(tableName, entries, insertType, dataMapping)

        // Affected tables are recorded before the success check, so they are added even when the
        // insert fails.
        context.addAffectedTables(result?.affectedTables)
        // A missing database gives a null result, which counts as failure.
        if (result == null || !result.success) {
            return error(context, null)
        }
        return success(context, null)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.insertFromParams, InsertFromParams())
        }
    }
}
