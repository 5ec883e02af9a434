/*
 * Makes sure a database table exists and then registers a data source for it, driven by the
 * "table" and "source" objects in the event's JSON parameters. The table is created from its JSON
 * only when its name is not already listed. Registration runs on the app's events scope, and
 * perform suspends until that work either calls back or throws. The outcome is reported through
 * the base class's success or error helpers.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.database.TableSource
import de.syreren.utils.context.EventContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

class AddDataSourceAction : BaseAction() {

    @Throws(ActivityNotFoundException::class)
    override suspend fun perform(context: EventContext): Boolean {
        val parameters = JSON(context.parameter)

        val tableJSON = parameters.getJSON("table")
        val sourceJSON = parameters.getJSON("source")

        val activity = context.ctx
        // A missing table or source object, or a context that is not a BaseActivity, reports an
        // error before any database work.
        if (tableJSON == null || sourceJSON == null || activity !is BaseActivity) {
            return error(context, null)
        }

        val app = activity.application as Mos
        val backendService = app.backendService

        // A table object without a "name" ends the action with true, and neither success nor error
        // is called.
        val tableName = tableJSON.getString("name") ?: return true

        val database = backendService.database ?: return error(context, null)
        val tableNames = database.tableNames
        // The table is only created when it does not exist yet
        if (tableNames == null || !tableNames.contains(tableName)) {
            val created = database.createTable(tableJSON)

            if (created == null) {
                return error(context, null)
            }
        }

        val source = TableSource(sourceJSON, context.ctx)
        // The coroutine resumes with true when the registration callback fires, or with false if
        // registerTableSource throws.
        val registrationResult = suspendCoroutine { continuation ->
            app.eventsScope?.launch {
                try {
                    database.tableSourceManager.registerTableSource(tableName, source) {
                        continuation.resume(true)
                    }
                } catch (e: Exception) {
                    continuation.resume(false)
                }
            }
        }

        return if (registrationResult) {
            success(context, null)
        } else {
            error(context, null)
        }
    }

    companion object {
        /**
         * One shared instance is registered for ActionType.addGeofences' sibling type
         * addDataSource.
         */
        fun init() {
            AFEventHandling.registerAction(ActionType.addDataSource, AddDataSourceAction())
        }
    }

}
