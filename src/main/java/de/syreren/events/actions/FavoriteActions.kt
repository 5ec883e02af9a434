/*
 * One handler class is registered for three action types, and simplePerform branches on
 * context.action to add, remove or toggle a favorite in the backend database. The item id and an
 * optional "custom" value come from the parameter. The affected tables are recorded only when the
 * database call succeeds.
 */
package de.syreren.events.actions

import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class FavoriteActions : BaseAction() {
	companion object {
		fun init() {
			AFEventHandling.registerAction(ActionType.addToFavorites, FavoriteActions())
			AFEventHandling.registerAction(ActionType.removeFromFavorites, FavoriteActions())
			AFEventHandling.registerAction(ActionType.toggleFavorite, FavoriteActions())
		}
	}

	override suspend fun simplePerform(context: EventContext) {
		val ctx = context.ctx
		if (ctx !is BaseActivity) return
		val mos: Mos = ctx.application as Mos
		val backendService = mos.getBackendService()
		val action = context.action
		val database = backendService.database
		val parameter = context.parameter ?: return
		val json = JSON(parameter)
		// An "id" in the parameter JSON takes precedence over the raw parameter
		val id = json.getString("id") ?: parameter
		// The "custom" value may be null and is not passed when removing.
		val custom = json.getString("custom")
		val result = when (action) {
			ActionType.addToFavorites -> database?.addToFavorite(id, custom)
			ActionType.removeFromFavorites -> database?.removeFromFavorite(id)
			ActionType.toggleFavorite -> database?.toggleFavorite(id, custom)
			else -> null
		}
		if (result != null && result.success) {
			context.addAffectedTables(result.affectedTables);
		}
	}
}
