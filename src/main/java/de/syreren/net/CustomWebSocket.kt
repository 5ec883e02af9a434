/*
 * Opens an OkHttp web socket for the request as soon as it is constructed; startWebSocket replaces
 * the stored socket.
 */
package de.syreren.net

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class CustomWebSocket(
    val request: Request,
    val listener: WebSocketListener,
    val reconnect: Boolean,
    val background: Boolean
) {
    var webSocket: WebSocket? = null

    init {
        startWebSocket()
    }

    fun startWebSocket() {
        // Each call builds a new client.
        val client = OkHttpClient()
        webSocket = client.newWebSocket(request, listener)
    }

}
