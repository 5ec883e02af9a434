/*
 * Runs a stored push payload as a nested action, looked up by the "id" in this action's JSON
 * parameter. Each lookup step returns without effect when its value is missing. The nested
 * EventContext reuses the caller's context, lifecycle owner and views, so the payload acts on the
 * current screen.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class ExecutePushPayloadAction : BaseAction() {
	companion object {
		fun init() {
			AFEventHandling.registerAction(ActionType.executePushPayload, ExecutePushPayloadAction())
		}
	}

	override suspend fun simplePerform(context: EventContext) {
		val parameter = context.parameter ?: return
		val pushId = JSON(parameter).getString("id") ?: return
		val mos = context.ctx.applicationContext as? Mos ?: return
		val backendService = mos.getBackendService() ?: return
		val database = backendService.database ?: return
		val payload = database.getPushPayloadById(pushId) ?: return
		// The stored payload describes an action that is run in the current view's context
		val action = de.syreren.Action(JSON(payload))
		val runContext = EventContext(
			action.type,
			action.params,
			action.dynamicParams,
			action.leadingDelimiter,
			action.trailingDelimiter,
			context.ctx,
			context.lifecycleOwner,
			context.mosView,
			context.layerView,
			context.mosViewInstance
		)
		AFEventHandling.handleAction(runContext)
		// Done after handleAction returns so that tables changed by the nested action are reported
		// through this action's context.
		context.addAffectedTables(runContext.affectedTables);
	}
}
