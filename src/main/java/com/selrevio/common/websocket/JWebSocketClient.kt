/*
 * Keeps one WebSocket connection to the chat server and carries the app's instant messages over
 * it. Each time the socket opens, it logs in and starts a heartbeat thread. That thread sends an
 * empty frame every seven seconds, marks overdue unacknowledged messages as failed and, once the
 * socket closes, reconnects unless loginOut ran. Outgoing messages are saved and held in
 * pendingMessages until the server's ack arrives. Incoming frames are decrypted unless they start
 * with a brace, dispatched on event_id, saved, passed to registered watchers and acknowledged, and
 * every frame after the plain-JSON login is encrypted with a key built from the user id.
 */
package com.selrevio.common.websocket

import android.util.SparseArray
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.EncryptUtils
import com.google.gson.Gson
import com.selrevio.common.config.Constant
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.TokenInvalidEvent
import com.selrevio.common.extension.context
import com.selrevio.common.extension.encryptData
import com.selrevio.common.extension.decryptData
import com.selrevio.common.extension.getCTime
import com.selrevio.common.extension.getCTimeKey
import com.selrevio.common.network.TokenConfig
import com.selrevio.common.util.LitePalUtil
import com.selrevio.common.util.LogUtil
import com.selrevio.common.websocket.watcher.DataObservable
import com.selrevio.common.websocket.watcher.DataWatcher
import com.selrevio.talent.entity.message.ACKMessage
import com.selrevio.talent.entity.message.ACKSend
import com.selrevio.talent.entity.message.BaseMessage
import com.selrevio.talent.entity.message.IContent
import com.selrevio.talent.entity.message.IMLogin
import com.selrevio.talent.entity.message.IMessage
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/**
 * tip_id values read by msgError from an error frame: this one fetches a new token and TIP_LOGIN
 * logs in again.
 */
const val TIP_TOKEN = "107"

const val TIP_LOGIN = "101"

const val TIP_NEW = "202"

/**
 * event_id values that receiveMessage dispatches on or that outgoing frames carry; MSG_OFFLINE is
 * sent by getOfflineIM after a login reply and MSG_ACK_SEND acknowledges received messages.
 */
const val MSG_LOGIN = "0000000"

const val MSG_SEND = "1000000"

const val MSG_ACK = "1000001"

const val MSG_RECEIVE = "1000002"

const val MSG_ACK_SEND = "1000003"

const val MSG_OFFLINE = "1000004"

const val MSG_LOGIN_ERROR = "3000001"

const val MSG_ERROR = "4000001"

/**
 * Values for m_type; sendMessage uses MESSAGE_TYPE_TEXT when no type is given.
 */
const val MESSAGE_TYPE_TEXT = 1

const val MESSAGE_TYPE_POST = 5

const val MESSAGE_TYPE_EVALUATION = 8

const val MESSAGE_TYPE_INTEREST = 9

/**
 * Milliseconds getOfflineIM waits after the login reply before sending its request.
 */
const val SLEEP_TIME = 5000L

/**
 * Age past which failMessage marks a pending message failed, measured as getCTime() minus the
 * message's c_timest, so it is in getCTime's units.
 */
const val TIME_OUT = 60000000000L

/**
 * @功能描述 WebSocket客户端
 */

class JWebSocketClient {

    private var client: WebSocketClient? = null

    private var gson: Gson? = null

    private var dataObservable: DataObservable? = null

    /**
     * Sent messages awaiting the server's ack, keyed by getCTimeKey of their c_timest; the sender,
     * the ack handler and the heartbeat thread all touch it, so every access locks it.
     */
    private val pendingMessages: SparseArray<IContent> = SparseArray()

    /**
     * Cached by getKey; loginIM clears it so the next frame builds the key from the current user
     * id.
     */
    private var keyAES: ByteArray? = null

    private var isConnected = false

    // set by loginOut and cleared by loginIM, so the heartbeat's end reopens no socket after a logout
    @Volatile private var isLoginOut = false

    init {
        // Connects during construction and blocks until the handshake ends, so the first caller of
        // JWebSocketService.getInstance waits on the network.
        initClient()
    }

    fun register(watcher: DataWatcher) {
        // The observable is made on first registration; until then the safe calls drop every
        // notification.
        if (dataObservable == null) {
            dataObservable = DataObservable()
        }
        this.dataObservable?.addObserver(watcher)
    }

    fun unregister(watcher: DataWatcher) {
        this.dataObservable?.deleteObserver(watcher)
    }

    private fun initClient() {
        // Server address comes from the talent.im.url system property, with a built-in fallback.
        client = object : WebSocketClient(URI.create(System.getProperty("talent.im.url", "ws://203.0.113.1:9900"))) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                isConnected = true
                // Runs on every successful open, including after reconnectBlocking, so each open
                // logs in and starts a new heartbeat thread.
                sendHeart()
            }

            override fun onMessage(message: String?) {
                message?.let {
                    receiveMessage(message)
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                isConnected = false
                LogUtil.e("JWebSocketClient onClose")
            }

            override fun onError(ex: Exception?) {
                isConnected = false
            }
        }

        gson = Gson()

        // WebSocket在一段时间内没有数据交互就会断开连接
        client?.setConnectionLostTimeout(120)
        // Blocks until connected or failed; a failed connect leaves the socket closed for a later
        // reconnect to reopen.
        client?.connectBlocking()
    }

    private fun close() {
        client?.closeBlocking()
    }

    private fun reconnect() {
        // Only a closed socket is reopened; an open or still-connecting one is left alone.
        if (client != null && client!!.isClosed) {
            client!!.reconnectBlocking()
        }
    }

    fun loginIM() {
        isLoginOut = false
        reconnect()
        // The login frame itself goes out as plain JSON, so only frames after it use the key.
        keyAES = null
        if (client != null && client!!.isOpen) {
            val token = Constant.token
            // Without a token nothing is sent and the socket stays connected but not logged in.
            if (token != null) {
                val loginMessage = IMLogin(
                    MSG_LOGIN,
                    Constant.userId,
                    token = token
                )
                sendClient(gson?.toJson(loginMessage))
            }
        }
    }

    private fun sendClient(message: String?) {
        // Sends only on an open socket; a null message becomes an empty frame, the same frame the
        // heartbeat sends, and send errors are only logged.
        if (client != null && client!!.isOpen) try {
            client!!.send(message ?: "")
        } catch (e: Exception) {
            LogUtil.e("JWebSocketClient sendClient Error $e")
        }
    }

    private fun getNewToken() {
        // Refreshes the token off the caller's thread and logs in again only when TokenConfig
        // reports success.
        GlobalScope.launch {
            if (TokenConfig.getNewToken()) loginIM()
        }
    }

    fun loginOut() {
        // Set before closing so the heartbeat thread, which ends when the socket closes, does not
        // reconnect.
        isLoginOut = true
        JPushInterface.deleteAlias(context, 1000)
        close()
    }

    private fun getOfflineIM() {
        GlobalScope.launch {
            delay(SLEEP_TIME)
            if (client != null && client!!.isOpen) {
                // With no token Gson writes null, and if no key can be built the frame goes out
                // empty.
                val base = if (Constant.token != null) BaseMessage(MSG_OFFLINE) else null
                val json = gson?.toJson(base)
                val encrypt = getKey()?.let { json?.encryptData(it) }
                sendClient(encrypt)
            }
        }
    }

    fun sendHeart() {
        loginIM()
        Thread {
            // Each pass expires overdue pending messages, then sends an empty keep-alive frame;
            // the loop ends as soon as the socket is no longer open.
            while (true) {
                if (client == null || !client!!.isOpen) break
                failMessage()
                sendClient("")
                LogUtil.e("JWebSocketClient sendHeart")
                Thread.sleep(7000L)
            }
            LogUtil.e("JWebSocketClient sendHeart END")
            // A successful reconnect fires onOpen again, which starts a fresh heartbeat, so this
            // thread always ends here.
            if (!isLoginOut) reconnect()
        }.start()
    }

    fun sendMessage(
        id: String,
        content: String,
        type: Int = MESSAGE_TYPE_TEXT,
        cTime: Long? = null,
        mTitle: String? = "",
        jumpLink: String? = ""
    ): Boolean {
        // Every new message starts with is_send "-1" and the current client time unless cTime is
        // given; the private overload does the sending.
        val iContent = IContent(
            from_uid = Constant.userId,
            to_uid = id,
            c_timest = cTime ?: getCTime(),
            m_type = type,
            m_contents = content,
            is_send = "-1",
            m_title = mTitle ?: "",
            jump_link = jumpLink ?: ""
        )
        return sendMessage(iContent)
    }

    private fun sendMessage(iContent: IContent): Boolean {
        // Returns false only when the socket is still not open after a reconnect attempt; true
        // means handed to the socket, not acknowledged.
        reconnect()
        if (client != null && client!!.isOpen) {
            val gson = Gson()
            val json = gson.toJson(if (Constant.token != null) ACKMessage(MSG_SEND, iContent) else null)
            // Keyed by client time so getAck can drop it and failMessage can expire it; a message
            // without c_timest is never tracked, and a second message with the same key replaces
            // the first.
            iContent.c_timest?.let {
                synchronized(pendingMessages) { pendingMessages.append(it.getCTimeKey(), iContent) }
            }
            // saved before sending: the server's ack may come back before a later save
            if (LitePalUtil.saveMessage(iContent)) {
                dataObservable?.notifyDataChange(iContent)
            }
            // With no key the frame goes out empty, yet true is still returned.
            val encrypt = getKey()?.let { json.encryptData(it) }
            sendClient(encrypt)
            return true
        }
        return false
    }

    private fun sendACK(messages: List<IContent>, toUid: String) {
        reconnect()
        if (client != null && client!!.isOpen) {
            val ackSend = ACKSend(MSG_ACK_SEND, to_uid = toUid)
            // Gathers both timestamps of every received message into one ack frame; a message
            // missing one of them adds nothing to that list, so the two lists can differ in
            // length.
            for (content in messages) {
                content.c_timest?.let { ackSend.c_timest.add(it) }
                content.s_timest?.let { ackSend.s_timest.add(it) }
            }
            val gson = Gson()
            val json = gson.toJson(ackSend)
            LogUtil.e("JWebSocketClient $json")
            val encrypt = getKey()?.let { json.encryptData(it) }
            sendClient(encrypt)
        }
    }

    fun receiveMessage(content: String) {
        // Plain JSON starts with a brace and anything else is decrypted; with no key json is null,
        // Gson yields null and no branch runs.
        val json = if (!content.startsWith("{")) {
            getKey()?.let { content.decryptData(it) }
        } else content
        val message = gson?.fromJson(json, BaseMessage::class.java)
        when (message?.event_id) {
            MSG_LOGIN -> {
                getOfflineIM()
            }
            MSG_RECEIVE -> json?.let { getMessage(it) }
            MSG_ACK -> json?.let { getAck(it) }
            MSG_ERROR -> if (json != null && message != null) msgError(message)
            // A rejected login goes to the app's event bus as an invalid-token event.
            MSG_LOGIN_ERROR -> LiveDataBus.post(TokenInvalidEvent())
        }
    }

    private fun getAck(content: String) {
        val ackMessage = gson?.fromJson(content, ACKMessage::class.java)
        ackMessage?.message_body?.let { messageBody ->
            messageBody.c_timest?.let {
                // The ack echoes the message's c_timest, so the same key clears the pending entry
                // before the server's copy is saved and shown.
                synchronized(pendingMessages) { pendingMessages.remove(it.getCTimeKey()) }
            }
            if (LitePalUtil.saveMessage(messageBody)) {
                dataObservable?.notifyDataChange(messageBody)
            }
        }
    }

    // 超时未收到回执的消息标记为发送失败; from the last index down, so a removal moves no unchecked entry
    private fun failMessage() = synchronized(pendingMessages) {
        val size = pendingMessages.size()
        for (index in size - 1 downTo 0) {
            val iContent = pendingMessages.valueAt(index)
            iContent.c_timest?.let {
                if (getCTime() - it > TIME_OUT) {
                    iContent.is_send = "-1"
                    // The entry is removed only after a successful save, so a failed save is
                    // retried on the next heartbeat.
                    if (LitePalUtil.saveMessage(iContent)) {
                        dataObservable?.notifyDataChange(iContent)
                        pendingMessages.remove(it.getCTimeKey())
                    }
                }
            }
            if (pendingMessages.size() == 0) break
        }
    }

    private fun getMessage(content: String) {
        LogUtil.e("JWebSocketClient $content")
        // One frame can carry several message bodies; each is saved and shown on its own.
        val message = gson?.let { it.fromJson(content, IMessage::class.java) }
        message?.message_body?.let { messageBody ->
            for (bean in messageBody) {
                if (LitePalUtil.saveMessage(bean)) {
                    dataObservable?.notifyDataChange(bean)
                }
            }
            // One ack goes back to the sender for the whole batch, including bodies that failed to
            // save, and only when from_uid is present.
            message.from_uid?.let { sendACK(messageBody, it) }
        }
    }

    private fun msgError(message: BaseMessage) {
        message.tip_id?.let {
            when (it) {
                TIP_TOKEN -> getNewToken()
                TIP_LOGIN -> loginIM()
            }
        }
    }

    // 用userId的MD5(小写)作为加解密密钥
    private fun getKey(): ByteArray? {
        // Built once and cached; with no user id it stays null, and every encrypt or decrypt step
        // is skipped.
        if (keyAES == null && Constant.userId.isNullOrEmpty().not()) {
            keyAES = EncryptUtils.encryptMD5ToString(Constant.userId).toLowerCase(Locale.ROOT).toByteArray()
        }
        return keyAES
    }

}
