/*
 * Marks an item as read or unread by inserting into or deleting from the "_read" table, then
 * reports the changed tables to the event context.
 */
package de.syreren.events.actions

import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.FormatHelper
import de.syreren.utils.context.EventContext
import java.util.Date

/**
 * Read marks in the "_read" table, the counterpart of FavoriteActions for "_favorites".
 */
class ReadActions : BaseAction() {
	companion object {
		fun init() {
			// One class serves both actions; simplePerform tells them apart by context.action.
			AFEventHandling.registerAction(ActionType.markAsRead, ReadActions())
			AFEventHandling.registerAction(ActionType.markAsUnread, ReadActions())
		}
	}

	override suspend fun simplePerform(context: EventContext) {
		val ctx = context.ctx
		// Outside a BaseActivity these actions do nothing.
		if (ctx !is BaseActivity) return
		val database = (ctx.application as Mos).backendService.database
		val parameter = context.parameter ?: return
		val json = JSON(parameter)
		// An "id" in the parameter JSON takes precedence over the raw parameter
		val id = json.getString("id") ?: parameter
		val result = when (context.action) {
			// Marking again replaces a conflicting row; the timestamp is in UTC, and "custom" is
			// an empty string when absent.
			ActionType.markAsRead -> database?.executeSql(
				"INSERT OR REPLACE INTO _read (id, timestamp, custom) VALUES (?, ?, ?)",
				arrayOf(id, FormatHelper.formatDate(Date(), "yyyy-MM-dd HH:mm:ss", "UTC"), json.getString("custom") ?: "")
			)
			ActionType.markAsUnread -> database?.executeSql("DELETE FROM _read WHERE id = ?", arrayOf(id))
			else -> null
		}
		// Failed statements and other actions report no affected tables.
		if (result != null && result.success) {
			context.addAffectedTables(result.affectedTables)
		}
	}
}
