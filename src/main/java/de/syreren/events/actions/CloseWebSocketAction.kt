/*
 * Asks the backend's web socket manager to close the socket named in the JSON parameter's "name"
 * key.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class CloseWebSocketAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.closeWebSocket, CloseWebSocketAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val jsonParam = JSON(context.parameter)
        // The name may be null and is passed on as it is, not treated as a reason to stop.
        val name = jsonParam.getString("name")
        closeWebSocket(context, name)
    }

    private fun closeWebSocket(context: EventContext, name: String?) {
        (context.ctx.applicationContext as? Mos)?.let {
            // If the application is not a Mos, or the backend service or socket manager is null,
            // the action does nothing.
            it.backendService?.webSocketManager?.closeWebSocket(name)
        }
    }
}
