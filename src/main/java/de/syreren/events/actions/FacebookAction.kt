/*
 * Opens the intent built by SystemHelper.getOpenFacebookIntent for an id taken from the action
 * parameter. A null parameter opens nothing, and neither does a JSON parameter whose "id" key is
 * missing.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

class FacebookAction : BaseAction() {
	companion object {
		fun init() {
			AFEventHandling.registerAction(ActionType.facebook, FacebookAction())
		}
	}

	override suspend fun simplePerform(context: EventContext) {
		val ctx = context.ctx
		var host = context.parameter
		// The parameter is either the plain id or a JSON object carrying it
		if (context.parameter?.startsWith("{") == true)
			host = JSON(context.parameter).getString("id")
		if (host == null) return
		ctx.startActivity(SystemHelper.getOpenFacebookIntent(ctx, host))
	}
}
