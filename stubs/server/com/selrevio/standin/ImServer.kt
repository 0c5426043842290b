// Part of the server stand-in: the IM websocket on 127.0.0.1. It logs clients in by token, relays
// chat messages between logged-in users (each frame AES-encrypted with the receiver's key: the
// client sends hex, the server answers Base64), acknowledges them to the sender and keeps each
// message until its receiver confirms it, handing the kept ones out on an offline pull.
package com.selrevio.standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetSocketAddress
import java.net.URI
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

object ImServer {

    private var server: WebSocketServer? = null

    /** The connection each user logged in last. */
    private val online = ConcurrentHashMap<String, WebSocket>()

    /** Messages not yet confirmed by their receiver, by receiver uid. */
    private val pending = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()

    private var lastTime = 0L

    /** For tests: the sockets open now, logged in or not. */
    fun connections() = server?.connections?.size ?: 0

    fun reset() {
        online.clear(); pending.clear()
    }

    @Synchronized
    fun start() {
        if (server != null) return
        val uri = URI(System.getProperty("talent.im.url", "ws://127.0.0.1:18090"))
        server = object : WebSocketServer(InetSocketAddress("127.0.0.1", uri.port)) {
            override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
            override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
                online.remove(conn.getAttachment<String?>() ?: "", conn)
            }
            override fun onError(conn: WebSocket?, ex: Exception) {}
            override fun onStart() {}
            override fun onMessage(conn: WebSocket, message: String) {
                when {
                    message.isEmpty() -> Unit // heartbeat
                    message.startsWith("{") -> login(conn, JsonParser.parseString(message).asJsonObject)
                    else -> receive(conn, message)
                }
            }
        }.apply {
            isReuseAddr = true
            start()
        }
    }

    private fun login(conn: WebSocket, message: JsonObject) {
        val account = message.get("token")?.asString?.let { Store.accountOfToken(it) }
        // the token names the user: the app may send it while its stored uid still names the last one
        val ok = account != null
        conn.setAttachment(if (ok) account!!.uid else null)
        if (ok) online[account!!.uid] = conn
        conn.send(StandIn.gson.toJson(mapOf("event_id" to if (ok) "0000000" else "3000001")))
    }

    private fun receive(conn: WebSocket, frame: String) {
        val uid = conn.getAttachment<String?>()?.takeIf { online[it] == conn }
        val message = uid?.let { runCatching { JsonParser.parseString(decrypt(frame, it)).asJsonObject }.getOrNull() }
        if (message == null) {
            conn.send(StandIn.gson.toJson(mapOf("event_id" to "4000001", "tip_id" to "101")))
            return
        }
        when (message.get("event_id")?.asString) {
            "1000000" -> send(conn, uid, message.getAsJsonObject("message_body") ?: return)
            "1000003" -> {
                val times = message.getAsJsonArray("s_timest")?.map { it.asLong }.orEmpty()
                pending[uid]?.removeIf { it.get("s_timest").asLong in times }
            }
            "1000004" -> pending[uid].orEmpty().groupBy { it.get("from_uid").asString }.forEach { (from, list) ->
                deliver(conn, uid, from, list)
            }
        }
    }

    private fun send(conn: WebSocket, from: String, body: JsonObject) {
        val to = body.get("to_uid")?.asString
        if (to == null || Store.accounts[to] == null) {
            conn.send(encrypt(StandIn.gson.toJson(mapOf("event_id" to "4000001", "tip_id" to "102")), from))
            return
        }
        body.addProperty("from_uid", from)
        body.addProperty("s_timest", nextTime())
        listOf("table_id", "is_read", "baseIndex").forEach { body.remove(it) }
        body.addProperty("is_send", "1")
        val ack = JsonObject().apply { addProperty("event_id", "1000001"); add("message_body", body) }
        conn.send(encrypt(ack.toString(), from))
        MessageRoutes.onChatMessage(from, to, body)
        pending.getOrPut(to) { CopyOnWriteArrayList() }.add(body)
        online[to]?.let { deliver(it, to, from, listOf(body)) }
    }

    private fun deliver(conn: WebSocket, to: String, from: String, list: List<JsonObject>) {
        val message = JsonObject().apply {
            addProperty("event_id", "1000002")
            addProperty("from_uid", from)
            add("message_body", JsonArray().apply { list.forEach { add(it) } })
        }
        runCatching { conn.send(encrypt(message.toString(), to)) }
    }

    @Synchronized
    private fun nextTime(): Long {
        lastTime = maxOf(lastTime + 1, System.currentTimeMillis() * 1_000_000)
        return lastTime
    }

    /** AES/ECB/PKCS5Padding; the key is the ASCII of the lowercase hex MD5 of the user's uid. */
    private fun cipher(mode: Int, uid: String): Cipher {
        val key = MessageDigest.getInstance("MD5").digest(uid.toByteArray()).joinToString("") { "%02x".format(it) }
        return Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, SecretKeySpec(key.toByteArray(), "AES")) }
    }

    fun encrypt(text: String, uid: String): String =
        Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, uid).doFinal(text.toByteArray()))

    fun decrypt(hex: String, uid: String): String =
        String(cipher(Cipher.DECRYPT_MODE, uid).doFinal(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()))
}
