// Part of the server stand-in: the IM websocket on 127.0.0.1. It logs clients in by token.
package com.selrevio.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetSocketAddress
import java.net.URI
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

object ImServer {

    private var server: WebSocketServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val uri = URI(System.getProperty("talent.im.url", "ws://127.0.0.1:18090"))
        server = object : WebSocketServer(InetSocketAddress("127.0.0.1", uri.port)) {
            override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
            override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}
            override fun onError(conn: WebSocket?, ex: Exception) {}
            override fun onStart() {}
            override fun onMessage(conn: WebSocket, message: String) {
                if (message.startsWith("{")) login(conn, JsonParser.parseString(message).asJsonObject)
            }
        }.apply {
            isReuseAddr = true
            start()
        }
    }

    private fun login(conn: WebSocket, message: JsonObject) {
        val account = message.get("token")?.asString?.let { Store.accountOfToken(it) }
        val ok = account != null && account.uid == message.get("from_uid")?.asString
        conn.setAttachment(account?.uid)
        conn.send(StandIn.gson.toJson(mapOf("event_id" to if (ok) "0000000" else "3000001")))
    }
}
