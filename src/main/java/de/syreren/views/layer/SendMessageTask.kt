/*
 * Runs the submit actions for one typed message in order, each with a parameter that adds the
 * message text and the current temporary id. The chain stops at the first action whose handling
 * returns false. Afterwards database listeners are informed of the tables collected from the
 * actions that ran, and the view is marked as sent.
 */
package de.syreren.views.layer

import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.layers.Action
import de.syreren.utils.context.EventContext

import kotlin.collections.listOf

class SendMessageTask(private val text: String, private val chatLayerView: ChatLayerView, private val activity: MosActivity, private val submitActions: List<Action>) {
    suspend fun run() {
        // The id is read before the decrement below, so with currentTempId 5 this message gets "5"
        // and the next one 4.
        val updateTempId = mapOf<String, Any>(
            "message" to text,
            "id" to chatLayerView.currentTempId.toString()
        )
        // decrease the temporary id by one for the next message
        chatLayerView.currentTempId--
        var delimiters = listOf(Pair("{{", "}}"))
        val eventContext = EventContext(
            null,
            null,
            null,
            null,
            null,
            activity,
            chatLayerView.lifecycleOwner.get(),
            chatLayerView.mosView,
            chatLayerView,
            activity.getMosViewInstance(),
            null,
            null,
            delimiters
        )
        for (action in submitActions) {
            // Each action gets its own parameter, built from the base context's event parameter
            // plus message and id.
            val param = JSON(eventContext.eventParameter)
            param.merge(JSON(updateTempId))
            val actionContext = EventContext(
                action.actionType,
                action.param,
                action.dynamicParams,
                action.leadingDelimiter,
                action.trailingDelimiter,
                eventContext.ctx,
                eventContext.lifecycleOwner,
                eventContext.mosView,
                eventContext.layerView,
                activity.getMosViewInstance(),
                eventContext.data,
                param,
                delimiters
            )
            val result = AFEventHandling.handleAction(actionContext)
            // Tables are recorded before the result check, so the action that stops the chain
            // still counts.
            eventContext.addAffectedTables(actionContext.affectedTables)
            if (!result) break
            // Delimiters an action leaves behind are handed to the next one, starting from "{{"
            // and "}}".
            delimiters = actionContext.delimiters
        }
        AFEventHandling.informDatabaseListeners(eventContext)
        chatLayerView.sent = true
    }
}
