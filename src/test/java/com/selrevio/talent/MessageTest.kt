/*
 * Robolectric tests of the chat list, chat screen, chat filters, chat search, notices and push
 * handling, with the other side played by Peer: a websocket client that logs into the same IM
 * server as the app. Peer sends a plain JSON login carrying the account's token, decrypts each
 * non-JSON frame with a key derived from the uid's MD5, and collects the bodies of MSG_RECEIVE
 * messages; say encrypts an MSG_SEND. login boots Host and writes a Store session into Constant.
 * messageTab opens the message tab and waits for its first list load, and the rows helpers read
 * BaseQuickAdapter data. Messages sent before the app's IM login arrive only through the app's
 * later offline pull, so waitForChats allows up to 30 seconds.
 */
package com.selrevio.talent

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.jpush.android.api.NotificationMessage
import com.blankj.utilcode.util.EncryptUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.decryptData
import com.selrevio.common.extension.encryptData
import com.selrevio.common.extension.getCTime
import com.selrevio.common.util.LitePalUtil
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.common.websocket.MSG_LOGIN
import com.selrevio.common.websocket.MSG_RECEIVE
import com.selrevio.common.websocket.MSG_SEND
import com.selrevio.common.websocket.PushReceiver
import com.selrevio.host.Host
import com.selrevio.standin.Account
import com.selrevio.standin.MessageRoutes
import com.selrevio.standin.StandIn
import com.selrevio.standin.Store
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.entity.message.ACKMessage
import com.selrevio.talent.entity.message.BaseMessage
import com.selrevio.talent.entity.message.ContentInfo
import com.selrevio.talent.entity.message.IContent
import com.selrevio.talent.entity.message.IMLogin
import com.selrevio.talent.entity.message.IMessage
import com.selrevio.talent.entity.message.IMessageInfo
import com.selrevio.talent.entity.message.Notice
import com.selrevio.talent.entity.mine.InterviewJobs
import com.selrevio.talent.ui.main.MainActivity
import com.selrevio.talent.ui.message.ChatActivity
import com.selrevio.talent.ui.message.ChatSearchActivity
import com.selrevio.talent.ui.message.FilterChatActivity
import com.selrevio.talent.ui.message.MessageFragment
import com.selrevio.talent.ui.message.NoticeDetailActivity
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageTest {

    /** The other user's app: a plain websocket client speaking the app's IM protocol. */
    private class Peer(val account: Account) : WebSocketClient(URI(System.getProperty("talent.im.url", "ws://127.0.0.1:18090"))) {
        /**
         * The lowercase hex MD5 of the uid, as bytes, serves as the key both for decryptData on
         * incoming frames and for encryptData in say.
         */
        private val key = EncryptUtils.encryptMD5ToString(account.uid).lowercase().toByteArray()
        val received = CopyOnWriteArrayList<IContent>()

        init {
            // connectBlocking returns once the socket is open, so the login frame is never sent on
            // an unopened connection; the frame itself is not encrypted.
            connectBlocking()
            send(Gson().toJson(IMLogin(MSG_LOGIN, account.uid, token = Store.session(account)["token"])))
        }

        override fun onOpen(handshake: ServerHandshake?) {}
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
        override fun onError(ex: Exception?) {}
        override fun onMessage(message: String) {
            // Frames beginning with "{" are plain JSON and are skipped; only the others are
            // decrypted.
            if (message.startsWith("{")) return
            val json = message.decryptData(key)
            // The frame is parsed twice: first as BaseMessage to read event_id, then as IMessage
            // for the body. A null body adds nothing.
            if (Gson().fromJson(json, BaseMessage::class.java).event_id == MSG_RECEIVE) {
                received += Gson().fromJson(json, IMessage::class.java).message_body.orEmpty()
            }
        }

        /**
         * Builds an MSG_SEND with this account as sender, getCTime as the timestamp and text as
         * the contents, then encrypts the JSON with the peer's key.
         */
        fun say(to: Account, text: String) = send(Gson().toJson(
            ACKMessage(MSG_SEND, IContent(from_uid = account.uid, to_uid = to.uid, c_timest = getCTime(), m_contents = text))
        ).encryptData(key))
    }

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.reset()
    }

    private fun login(account: Account) {
        Host.boot()
        val session = Store.session(account)
        Constant.token = session["token"]
        Constant.refreshToken = session["refresh_token"]
        Constant.userId = account.uid
        Constant.userType = account.utype
        Constant.chatHistory = null
    }

    /**
     * Besides the account, each company gets a company record with a full and a short name, and
     * exactly one job that the chat tests look up by uid.
     */
    private fun company(phone: String, name: String): Account = Store.newAccount(phone, "secret1", "1").also {
        Store.companies[it.uid] = mutableMapOf("companyname" to "${name}有限公司", "short_name" to name)
        val id = Store.newId()
        Store.jobs[id] = mutableMapOf("id" to id, "uid" to it.uid, "jobs_name" to "安卓工程师")
    }

    /**
     * The person's resume record gives the company side a name to show.
     */
    private fun person(phone: String) = Store.newAccount(phone, "secret1", "2").also {
        Store.resumes[it.uid] = mutableMapOf("uid" to it.uid, "fullname" to "张三")
    }

    private fun messageTab(): MessageFragment {
        val main = Host.launch(MainActivity::class.java)
        // "tab1" is the tag under which MainActivity holds the message fragment.
        tap(R.id.tvTabMessage)
        // a message that comes before the list's first load updates nothing (updateChatList skips an unloaded list)
        return (main.supportFragmentManager.findFragmentByTag("tab1") as MessageFragment).also { tab ->
            Host.waitFor { tab.viewModel.messageList.value != null }
        }
    }

    private fun tap(id: Int) {
        Host.find<View>(id).performClick()
        Host.settle()
    }

    // the other tabs' pages hold views with the same ids
    private fun tap(tab: MessageFragment, id: Int) {
        // Looks inside the fragment's own view, so a same-id view on another tab's page is never
        // clicked.
        tab.requireView().findViewById<View>(id).performClick()
        Host.settle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<T, *>).data

    private fun tapRow(list: RecyclerView, position: Int) {
        // Without this idle, the row may have no view holder yet, and the !! below would throw.
        Host.idle(100) // lets the list lay out its rows
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Host.settle()
    }

    private fun chats(tab: MessageFragment) = rows<IMessageInfo>(tab.requireView().findViewById(R.id.rvChat))

    // a message sent before the app's IM login waits for the app's offline pull, 5 s after that login
    private fun waitForChats(tab: MessageFragment, count: Int) = Host.waitFor(java.time.Duration.ofSeconds(30)) { chats(tab).size == count }

    /**
     * The contents of the messages shown in the chat screen on top, in list order.
     */
    private fun chatRows() = rows<IContent>(Host.top!!.findViewById(R.id.recyclerView)).map { it.m_contents }

    @Test
    fun personAndCompanyExchangeMessagesShownInTheChatListAndKeptAfterReopening() {
        val me = person("13800000021")
        val boss = company("13800000022", "星河科技")
        login(me)
        val tab = messageTab()
        val peer = Peer(boss)
        peer.say(me, "你好，看了你的简历")
        waitForChats(tab, 1)
        val list = tab.requireView().findViewById<RecyclerView>(R.id.rvChat)
        Host.idle(100)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // A single unread message shows a badge of "1", and the row uses the company's short name.
        assertEquals("1", row.findViewById<TextView>(R.id.tv_tips_msg).text.toString())
        assertEquals("星河科技", row.findViewById<TextView>(R.id.tv_name).text.toString())

        tapRow(list, 0)
        Host.waitFor { Host.top is ChatActivity && "你好，看了你的简历" in chatRows() }
        // the first visit greets with the person's automatic phrase
        Host.waitFor { peer.received.any { it.m_contents.startsWith("您好，我对这个职位很感兴趣") } }
        Host.find<EditText>(R.id.etInput).setText("请问什么时候面试？")
        tap(R.id.tvSend)
        Host.waitFor { peer.received.any { it.m_contents == "请问什么时候面试？" } }
        // The sent message must reach the peer and also show on the app's own list marked is_send
        // "1".
        Host.waitFor { rows<IContent>(Host.top!!.findViewById(R.id.recyclerView)).any { it.m_contents == "请问什么时候面试？" && it.is_send == "1" } }

        Host.back()
        tap(R.id.tvTabHome)
        // Switching away and back reloads the chat list, which now leads with the app's own reply
        // and shows no unread count.
        tap(R.id.tvTabMessage)
        Host.waitFor { chats(tab).firstOrNull()?.m_contents == "请问什么时候面试？" }
        assertEquals(0, chats(tab)[0].unReadCount)
        tapRow(list, 0)
        // Reopening the chat still shows both sides' messages.
        Host.waitFor { Host.top is ChatActivity && chatRows().containsAll(listOf("你好，看了你的简历", "请问什么时候面试？")) }
        peer.close()
    }

    @Test
    fun inAChatAMessageIsCopiedAndDeletedAPhraseSentAndTheJobMarkedNotInterestingThenBack() {
        val me = person("13800000051")
        val boss = company("13800000052", "星河科技")
        val job = Store.jobs.values.single { it["uid"] == boss.uid }
        login(me)
        val tab = messageTab()
        val peer = Peer(boss)
        peer.say(me, "你好")
        waitForChats(tab, 1)
        tapRow(tab.requireView().findViewById(R.id.rvChat), 0)
        Host.waitFor { Host.top is ChatActivity && "你好" in chatRows() }
        val list = Host.top!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The index is looked up on every press, because the list changes between presses.
        fun pressMessage() = list.findViewHolderForAdapterPosition(rows<IContent>(list).indexOfFirst { it.m_contents == "你好" })!!.itemView.performLongClick()
        pressMessage()
        tap(R.id.tvCopy)
        val clipboard = Host.top!!.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals("你好", clipboard.primaryClip!!.getItemAt(0).text.toString())
        pressMessage()
        tap(R.id.tvDelete)
        tap(R.id.tvConfirm)
        Host.waitFor { "你好" !in chatRows() }

        tap(R.id.tvCommon)
        // The phrase list is the first child added into frameEmo after the tvCommon tap, and it
        // fills asynchronously.
        val words = (Host.find<ViewGroup>(R.id.frameEmo).getChildAt(0) as RecyclerView)
        Host.waitFor { rows<Any>(words).isNotEmpty() }
        tapRow(words, 0)
        tap(R.id.tvSend)
        Host.waitFor { peer.received.any { it.m_contents == "您好，这个职位还在招聘吗？" } }

        tap(R.id.ivMore)
        tap(R.id.tvUninterested)
        tap(R.id.tvConfirm)
        // Marking the job not interesting adds the person's uid to the job's uninterested_uids set
        // and shows the uninterested banner; tvModify then reverses it.
        Host.waitFor { me.uid in (job["uninterested_uids"] as? Set<*>).orEmpty() && Host.find<View>(R.id.frameUninterested).isShown }
        tap(R.id.tvModify)
        tap(R.id.tvConfirm)
        Host.waitFor { me.uid !in (job["uninterested_uids"] as Set<*>) }

        // the chat moves to a job whose name has quotes: the other side reads the notice
        ChatActivity.startActivity(Host.top!!, boss.uid, InterviewJobs(job["id"] as String, "\"高级\"安卓工程师"))
        Host.settle()
        Host.waitFor { peer.received.any { it.m_type == 5 && Gson().fromJson(it.m_contents, ContentInfo::class.java).txt == "人才将聊天职位更改为\"高级\"安卓工程师" } }
        // a chat with another company, started while this one is open, sends to that company
        val other = company("13800000053", "云海科技")
        val otherPeer = Peer(other)
        // Started while the first chat is still open, the new chat must send to the second
        // company's peer and never to the first.
        ChatActivity.startActivity(Host.top!!, other.uid)
        Host.settle()
        Host.waitFor { Host.top is ChatActivity && Host.top!!.findViewById<View>(R.id.etInput).isShown }
        Host.find<EditText>(R.id.etInput).setText("您好")
        tap(R.id.tvSend)
        Host.waitFor { otherPeer.received.any { it.m_contents == "您好" } }
        assertTrue(peer.received.none { it.m_contents == "您好" })
        peer.close()
        otherPeer.close()
    }

    @Test
    fun aPushThatArrivesWithNoExtrasIsLeftAsItIs() {
        Host.boot()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A null extra and an empty extra; the test passes as long as neither call throws.
        PushReceiver().onNotifyMessageArrived(app, NotificationMessage(1, null))
        PushReceiver().onNotifyMessageArrived(app, NotificationMessage(2, ""))
    }

    private fun filter(tab: MessageFragment, status: String, time: String) {
        val main = Host.top!!
        tap(tab, R.id.tvFilter)
        val filter = Host.top as FilterChatActivity
        val list = filter.findViewById<RecyclerView>(R.id.recyclerView)
        // The filter screen has two option rows, status first and start time second.
        Host.waitFor { rows<Any>(list).size == 2 }
        listOf(status, time).forEachIndexed { row, label ->
            val options = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<RecyclerView>(R.id.rvSort)
            // Picks the option whose SortInfo value equals the label.
            tapRow(options, rows<SortInfo>(options).indexOfFirst { it.value == label })
        }
        tap(R.id.tvConfirm)
        // Robolectric does not pass the filter's result back on its own, so it is handed to main
        // by hand before settling.
        shadowOf(main).receiveResult(filter.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        Host.settle()
    }

    @Test
    fun chatListFiltersByStatusAndStartTime() {
        val me = person("13800000041")
        val star = company("13800000042", "星河科技")
        val hill = company("13800000043", "远山物流")
        login(me)
        val tab = messageTab()
        Peer(star).say(me, "你好")
        Peer(hill).say(me, "您好")
        waitForChats(tab, 2)
        // The app replies to the first company only, which makes that chat's last local message
        // its own (is_send "1") while the other chat stays unanswered.
        JWebSocketService.getInstance().sendMessage(star.uid, "好的")
        Host.waitFor { LitePalUtil.getLastMessage(star.uid).first().is_send == "1" }

        filter(tab, "沟通中", "今天")
        // The first status keeps only the chat the app replied to. The second time option matches
        // neither chat started today. The third status keeps only the unanswered chat.
        Host.waitFor { chats(tab).map { it.to_name } == listOf("星河科技") }
        filter(tab, "不限", "一周以上")
        Host.waitFor { chats(tab).isEmpty() }
        filter(tab, "待回复", "不限")
        Host.waitFor { chats(tab).map { it.to_name } == listOf("远山物流") }
    }

    @Test
    fun chatSearchFindsAChatAndKeepsItsHistoryUntilCleared() {
        val me = person("13800000051")
        login(me)
        // These messages are sent before the message tab opens, so they reach the app through the
        // offline pull that the 30-second wait allows for.
        Peer(company("13800000052", "星河科技")).say(me, "你好")
        Peer(company("13800000053", "远山物流")).say(me, "您好")
        val tab = messageTab()
        waitForChats(tab, 2)

        tap(tab, R.id.tvSearch)
        val search = Host.find<EditText>(R.id.etSearchKey)
        search.setText("远山")
        // The search runs on the keyboard's search action, not on text change, and a partial
        // company name is enough to match.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = Host.top!!.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitFor { rows<IMessageInfo>(results).map { it.to_name } == listOf("远山物流") }
        tapRow(results, 0)
        Host.waitFor { Host.top is ChatActivity && "您好" in chatRows() }
        Host.back()
        tap(R.id.tvCancel)

        tap(tab, R.id.tvSearch)
        val history = Host.top!!.findViewById<RecyclerView>(R.id.rvSearchHistory)
        // Each search keyword is kept as history. Deleting asks for confirmation and empties the
        // list while the search screen stays open.
        Host.waitFor { rows<String>(history) == listOf("远山") }
        tap(R.id.tvDelete)
        tap(R.id.tvConfirm)
        Host.waitFor { rows<String>(history).isEmpty() }
        assertTrue(Host.top is ChatSearchActivity)
    }

    @Test
    fun noticesPageOpenTheirDetailMarkedReadAndAllReadClearsThem() {
        val me = person("13800000061")
        login(me)
        MessageRoutes.notify(null, "<p>平台公告</p>")
        repeat(11) { MessageRoutes.notify(me.uid, "<p>面试通知$it</p>") }
        // One global notice and 11 of the person's own notices are visible; the other account's
        // notice is not. The first page holds at least 10, and loading more brings the total to
        // 12.
        MessageRoutes.notify(Store.newAccount("13800000062", "secret1", "2").uid, "<p>别人的通知</p>")
        val tab = messageTab()
        tap(tab, R.id.tvNotice)
        val notices = tab.requireView().findViewById<View>(R.id.frameNotice).findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitFor { rows<Notice>(notices).size >= 10 }
        (notices.adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreToLoading()
        Host.waitFor { rows<Notice>(notices).size == 12 }
        // The global notice, created first, comes last.
        assertEquals("平台公告", rows<Notice>(notices).last().content_no_tags)

        tapRow(notices, 0)
        // The row at index 0 is the newest personal notice, the one numbered 10.
        Host.waitFor { Host.top is NoticeDetailActivity && Host.top!!.findViewById<TextView>(R.id.tvContent).text.toString().trim() == "面试通知10" }
        Host.back()
        // opened anew, the list shows the server's read marks
        val again = messageTab()
        tap(again, R.id.tvNotice)
        val list = again.requireView().findViewById<View>(R.id.frameNotice).findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitFor { rows<Notice>(list).size >= 10 }
        // Only the opened notice is marked read on the server, and a fresh tab shows exactly that
        // one.
        assertEquals(listOf("面试通知10"), rows<Notice>(list).filter { it.is_read == "1" }.map { it.content_no_tags })

        tap(again, R.id.tvAllRead)
        // All-read marks every loaded notice as read, while the list stays at least 10 long.
        Host.waitFor { rows<Notice>(list).size >= 10 && rows<Notice>(list).all { it.is_read == "1" } }
    }
}
