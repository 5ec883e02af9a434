/*
 * Invalidates entries of the backend disk cache, selected by a list of predicates and a type read
 * from the action's parameter.
 */
package de.syreren.events.actions

import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class InvalidateCacheAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        // Runs only when the context is a BaseActivity; its application is then cast directly to
        // Mos.
        val baseActivity = context.ctx as? BaseActivity ?: return
        val diskCache = (baseActivity.application as Mos).backendService.diskCache
        val parameterJSON = JSON(context.parameter)
        val predicates = parameterJSON.getListString("predicates") ?: return
        // Only a boolean true enables deletion, so an absent field means false.
        val delete = parameterJSON.getBoolean("delete") == true
        // A missing "predicates" or "type" field skips the invalidation entirely.
        val type = parameterJSON.getString("type") ?: return

        diskCache?.invalidate(context.ctx, predicates, type, delete)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.invalidateCache, InvalidateCacheAction())
        }
    }
}
