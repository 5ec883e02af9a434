/*
 * Keeps named sockets in a map. When foreground sockets are closed they are moved into a second
 * map, and openForegroundWebSockets restarts them from there. That map only fills through
 * closeForegroundWebSockets, so it must run first. A create call with a name that is already
 * taken, or with a URL that is not ws or wss, is silently ignored.
 */
package de.syreren.net

import okhttp3.Request
import okhttp3.WebSocketListener

class WebSocketManager {
    companion object {
        private const val REGULAR_CLOSE_CODE = 1000
    }
    private val webSocketList: MutableMap<String, CustomWebSocket> = mutableMapOf()
    private val foregroundWebSocketList: MutableMap<String, CustomWebSocket> = mutableMapOf()

    fun createWebSocket(name: String, url: String, listener: WebSocketListener, reconnect: Boolean, background: Boolean) {
        if (webSocketList.containsKey(name)) { return }
        if (url.startsWith("ws://") || url.startsWith("wss://")) {
            val request = Request.Builder().url(url).build()
            val webSocket = CustomWebSocket(request, listener, reconnect, background)
            webSocketList[name] = webSocket
        }
    }

    fun closeWebSocket(name: String?) {
        webSocketList[name]?.webSocket?.close(REGULAR_CLOSE_CODE, "")
        webSocketList.remove(name)
    }

    fun getWebSocket(name: String): CustomWebSocket? {
        return webSocketList[name]
    }

    fun closeForegroundWebSockets() {
        // The filter builds a separate map, so the removals done by closeWebSocket do not disturb
        // this loop.
        webSocketList.filter { !it.value.background }.forEach {
            foregroundWebSocketList[it.key] = it.value
            // Closing removes the socket from the main map, so the parked copy is the only
            // reference left until it is restarted.
            closeWebSocket(it.key)
        }
    }

    fun openForegroundWebSockets() {
        foregroundWebSocketList.forEach { restartWebSocket(it.key, it.value) }
        foregroundWebSocketList.clear()
    }

    fun restartWebSocket(name: String): CustomWebSocket? {
        return restartWebSocket(name, webSocketList[name])
    }

    /**
     * The socket is started again and put back under its name. A null socket leaves the map
     * unchanged and gives null.
     */
    private fun restartWebSocket(name: String, webSocket: CustomWebSocket?): CustomWebSocket? {
        webSocket?.let {
            it.startWebSocket()
            webSocketList[name] = webSocket
            return webSocket
        }
        return null
    }
}
