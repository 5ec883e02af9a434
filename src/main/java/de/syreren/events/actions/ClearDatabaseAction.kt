/*
 * Clears the backend database when the clearDatabase action fires. Three flags read from an
 * optional JSON parameter are passed on to the clear call. The action only runs when the context
 * is a BaseActivity whose application is a Mos with a backend service.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class ClearDatabaseAction : BaseAction() {
    companion object{
        fun init(){
            AFEventHandling.registerAction(ActionType.clearDatabase, ClearDatabaseAction())
        }
    }

    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        val ctx = context.ctx
        if(ctx is BaseActivity) {
            // The action returns without doing anything if the application is not a Mos or has no
            // backend service.
            var mos = ctx.application.takeIf { it is Mos } as? Mos ?: return
            var backendService = mos.backendService ?: return
            var database = backendService.database
            // The defaults are reload true, includeFavorites false and includeRead false. A JSON
            // parameter overrides only the keys it contains. For example, {"includeRead":true}
            // keeps reload true and includeFavorites false.
            var reload = true
            var includeFavorites = false
            var includeRead = false
            context.parameter?.let {
                JSON(it).let { json ->
                    json.getBoolean("reload")?.let { reload = it }
                    json.getBoolean("includeFavorites")?.let { includeFavorites = it }
                    json.getBoolean("includeRead")?.let { includeRead = it }
                }

            }
            // If there is no database, nothing is cleared.
            database?.clear(reload, includeFavorites, includeRead)
        }
    }
}
