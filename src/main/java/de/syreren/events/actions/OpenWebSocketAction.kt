/*
 * Registers an action that opens a named WebSocket through the app's WebSocket manager and turns
 * the socket's lifecycle callbacks into app events. simplePerform reads the name and url, the
 * optional event names for open, message, error and close, and the background and reconnect flags,
 * then passes them all to createWebSocket. The listener built there calls fireEvent from each
 * callback. fireEvent runs the named event on the hosting activity's coroutine scope and then
 * reports the tables that event changed to the database listeners.
 */
package de.syreren.events.actions

import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.launch
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class OpenWebSocketAction: BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.openWebSocket, OpenWebSocketAction())
        }
    }

    override suspend fun simplePerform(eventContext: EventContext) {
        val json = JSON(eventContext.parameter)
        // Name and url are required; if either is missing, the action ends without creating a
        // socket.
        val name = json.getString("name") ?: return
        val url = json.getString("url") ?: return
        val onOpen = json.getString("onOpen")
        val onMessage = json.getString("onMessage")
        val onError = json.getString("onError")
        val onClose = json.getString("onClose")
        // Both flags default to false when the parameter omits them.
        val background = json.getBoolean("background") ?: false
        val reconnect = json.getBoolean("reconnect") ?: false
        createWebSocket(eventContext, name, url, onOpen, onMessage, onError, onClose, background, reconnect)
    }

    private fun createWebSocket(eventContext: EventContext, name: String, url: String, onOpen: String?,
                                onMessage: String?, onError: String?, onClose: String?, background: Boolean, reconnect: Boolean) {
        // If the application is not a Mos, or the backend service or manager is null, the ?. chain
        // yields null and no socket is created, with no error raised.
        val app = eventContext.ctx.applicationContext as? Mos
        val backendService = app?.backendService
        val webSocketManager = backendService?.webSocketManager
        webSocketManager?.createWebSocket(name, url, object: WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                fireEvent(onOpen, eventContext)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // Each text frame is parsed as JSON and becomes the event parameter; binary frames
                // are not overridden here, so they fire nothing.
                fireEvent(onMessage, eventContext, JSON(text))
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // Failure and close fire their events without passing on the throwable, close code
                // or reason.
                fireEvent(onError, eventContext)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                fireEvent(onClose, eventContext)
            }
        }, reconnect, background)
    }

    /**
     * Does nothing when the event name is null or when the context is not a BaseActivity with a
     * coroutine scope, so a socket opened from any other context fires no events.
     */
    fun fireEvent(event: String?, context: EventContext, data: JSON? = null) {
        if (event != null) {
            val act = context.ctx as? BaseActivity
            val coroutineScope = act?.coroutineScope
            if (coroutineScope != null) {
                // The event runs in a coroutine on the activity's scope rather than directly in
                // the socket callback.
                coroutineScope.launch {
                    val ctx = context.ctx
                    val result = AFEventManager.fireEvent(event, ctx, context.lifecycleOwner,
                        context.mosView, null, context.mosViewInstance, eventParameter = data, layerView = context.layerView)
                    val app = context.ctx.applicationContext as? Mos
                    // Only after the event completes are the tables it reported as affected passed
                    // to the database listeners.
                    AFEventHandling.informDatabaseListeners(app, result.affectedTables)
                }
            }
        }
    }
}
