/*
 * Removes a table's data source, passes null as that table's timestamp and then fires the optional
 * success event. When the context is not a BaseActivity, only the optional error event fires.
 * Tables affected by either event are added to the current context. init registers one instance
 * with AFEventHandling.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.utils.context.EventContext

class RemoveDataSourceAction : BaseAction() {

    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {

        val parameter = JSON(context.parameter)
        // Without a "table" key the action returns silently and fires no event.
        val table = parameter.getString("table") ?: return

        val success = parameter.getString("success")
        val error = parameter.getString("error")

        val ctx = context.ctx as? BaseActivity
        if (ctx == null) {
            // This is the only path that fires the error event.
            if (error != null) {
                val result = AFEventManager.fireEvent(
                    error,
                    context.ctx,
                    context.lifecycleOwner,
                    context.mosView,
                    null,
                    context.mosViewInstance,
                    null,
                    context.layerView
                )
                // Merges the fired event's affected tables into this context.
                context.addAffectedTables(result.affectedTables)
            }
            return
        }

        val database = (ctx.application as Mos).backendService.database

        // Both database calls are skipped when the database is null, yet the success event still
        // fires.
        database?.tableSourceManager?.removeTableSource(table)
        database?.updateTimeStamp(table, null)

        if (success != null) {
            val result = AFEventManager.fireEvent(
                success,
                context.ctx,
                context.lifecycleOwner,
                context.mosView,
                null,
                context.mosViewInstance,
                null,
                context.layerView
            )
            context.addAffectedTables(result.affectedTables)
        }
    }


    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.removeDataSource, RemoveDataSourceAction())
        }
    }
}
