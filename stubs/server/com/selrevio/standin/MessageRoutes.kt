// Part of the server stand-in: chats between a person and a company (made by the first message
// ImServer relays or the first chat_info), their job, status and search; common phrases; notices
// (announcements to all and notices to one user, with read marks); and the classify lists the
// message screens ask for.
package com.selrevio.standin

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object MessageRoutes {

    class Chat(val person: String, val company: String, var jobId: String?) {
        val start = System.currentTimeMillis()
        var replied: Long? = null
        val spoken: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val greeted: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }

    class Notice(val id: String, val uid: String?, val content: String, val jumpType: String, val jumpId: String) {
        val time = System.currentTimeMillis()
    }

    val chats = ConcurrentHashMap<String, Chat>()
    val notices = CopyOnWriteArrayList<Notice>()
    private val readNotices: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val classes = mapOf(
        "QS_chat_time" to linkedMapOf("1" to "今天", "2" to "三天内", "3" to "一周内", "4" to "一周以上"),
        "QS_interview_status" to linkedMapOf("1" to "待回复", "2" to "沟通中"),
        "QS_auto_word" to linkedMapOf("1" to "您好，看了您的简历，方便聊聊吗？", "2" to "您好，我对这个职位很感兴趣，期待与您沟通。")
    )
    private val chatDays = mapOf("1" to 0..0, "2" to 0..2, "3" to 0..6, "4" to 7..Int.MAX_VALUE)

    fun reset() {
        chats.clear(); notices.clear(); readNotices.clear()
        ImServer.reset()
    }

    /** A notice to one user, or an announcement to all when uid is null. */
    fun notify(uid: String?, content: String, jumpType: String = "", jumpId: String = ""): Notice =
        Notice(Store.newId(), uid, content, jumpType, jumpId).also { notices.add(it) }

    /** Called by ImServer for each message it relays. */
    fun onChatMessage(from: String, to: String, body: JsonObject) {
        val chat = chatOf(from, to) ?: return
        chat.spoken.add(from)
        if (chat.spoken.size == 2 && chat.replied == null) chat.replied = System.currentTimeMillis()
        if (body.get("m_type")?.asInt == 5) runCatching {
            val jid = com.google.gson.JsonParser.parseString(body.get("m_contents").asString).asJsonObject.get("jid").asString
            if (Store.jobs[jid]?.get("uid") == chat.company) chat.jobId = jid
        }
    }

    private fun chatOf(a: String, b: String): Chat? {
        val (person, company) = when {
            Store.accounts[a]?.utype == "2" && Store.accounts[b]?.utype == "1" -> a to b
            Store.accounts[a]?.utype == "1" && Store.accounts[b]?.utype == "2" -> b to a
            else -> return null
        }
        return chats.getOrPut("$person/$company") {
            Chat(person, company, Store.jobs.values.filter { it["uid"] == company }.minByOrNull { it["id"].toString().toInt() }?.get("id")?.toString())
        }
    }

    /** The chat one side has opened, about the job named (jid) when that job is the company's. */
    private fun begin(call: Call, other: String): Chat {
        val me = call.me().uid
        val chat = chatOf(me, other) ?: throw Fail(400, "无法与该用户沟通")
        call.params["jid"]?.takeIf { Store.jobs[it]?.get("uid") == chat.company }?.let { chat.jobId = it }
        chat.greeted.add(me)
        return chat
    }

    /** The chat between a person and a company once either side has opened it. */
    fun chatWith(person: String, company: String): Chat? =
        chats["$person/$company"]?.takeIf { it.greeted.isNotEmpty() || it.spoken.isNotEmpty() }

    private fun name(uid: String): String {
        val account = Store.accounts.getValue(uid)
        val record = if (account.utype == "1") Store.companies[uid]?.let { it["short_name"] ?: it["companyname"] }
        else Store.resumes[uid]?.get("fullname")
        return record?.toString() ?: account.username
    }

    private fun time(millis: Long) = dateTime(millis / 1000)

    private fun info(chat: Chat, me: String): Map<String, Any?> {
        val other = if (me == chat.person) chat.company else chat.person
        val job = chat.jobId?.let { Store.jobs[it] }
        val company = Store.companies[chat.company] ?: mapOf("companyname" to name(chat.company), "short_name" to name(chat.company))
        val status = if (chat.replied != null) "2" else "1"
        return mapOf(
            "to_uid" to other, "to_name" to name(other), "job_id" to chat.jobId,
            "has_chated" to if (me in chat.greeted || me in chat.spoken) "1" else "0",
            "last_chattime" to (chat.start / 1000).toString(),
            "resumeinfo" to (Store.resumes[chat.person] ?: mapOf("uid" to chat.person, "fullname" to name(chat.person))),
            "companyinfo" to company,
            "jobinfo" to (job.orEmpty() + mapOf(
                "is_uninterested" to if ((job?.get("uninterested_uids") as? Set<*>)?.contains(chat.person) == true) "1" else "0",
                "contact" to (job?.get("contact") ?: mapOf("contact" to (company["contact"] ?: name(chat.company))))
            )),
            "cur_status" to mapOf("status_cn" to classes.getValue("QS_interview_status")[status]),
            "status_list" to listOfNotNull(
                mapOf("status_detail" to "发起沟通", "status_time" to time(chat.start)),
                chat.replied?.let { mapOf("status_detail" to "双方已回复", "status_time" to time(it)) }
            ),
            "addtime_text2" to time(chat.start),
            "psy_base_url" to StandIn.apiUrl.substringBefore("/api/") + "/psy/"
        )
    }

    private fun mine(me: String) = chats.values.filter { me == it.person || me == it.company }

    fun install() {
        StandIn.route("chat_info", auth = true) { call ->
            val me = call.me().uid
            info(chatOf(me, call.need("to_uid")) ?: throw Fail(400, "无法与该用户沟通"), me)
        }
        StandIn.route("chat_list", auth = true) { call ->
            val me = call.me().uid
            val key = call.params["key"]?.trim().orEmpty()
            val status = call.params["interview_status"]
            val days = call.params["chat_time"]?.let { chatDays[it] ?: throw Fail(400, "沟通时间错误") }
            mine(me).filter { it.spoken.isNotEmpty() }.map { info(it, me) to it }.filter { (info, chat) ->
                val texts = listOf(info["to_name"], (info["jobinfo"] as Map<*, *>)["jobs_name"], (info["companyinfo"] as Map<*, *>)["short_name"])
                (key.isEmpty() || texts.any { it?.toString()?.contains(key, ignoreCase = true) == true }) &&
                    (status == null || (if (chat.replied != null) "2" else "1") == status) &&
                    (days == null || ((System.currentTimeMillis() - chat.start) / 86_400_000).toInt() in days)
            }.map { it.first }
        }
        StandIn.route("chat_update", auth = true) { call -> begin(call, call.need("to_uid")); null }
        // a person starts a chat from a job; a company from a talent, which takes one of its plan's chats
        StandIn.route("personal_chat", auth = true) { call -> begin(call, call.need("uid")); null }
        StandIn.route("company_chat", auth = true) { call ->
            val meal = MemberRoutes.meal(call.me().uid)
            val new = chatWith(call.need("uid"), call.me().uid) == null
            if (new && meal["chats"] as Int <= 0) throw Fail(400, "沟通次数不足")
            begin(call, call.need("uid"))
            if (new) meal["chats"] = meal["chats"] as Int - 1
            null
        }
        StandIn.route("common_words_list", auth = true) { call ->
            val words = if (call.me().utype == "1") listOf("您好，方便聊聊吗？", "请问您什么时候方便面试？", "感谢您的关注，我们会尽快回复。")
            else listOf("您好，这个职位还在招聘吗？", "我可以发一份简历给您吗？", "请问什么时候方便面试？")
            words.map { mapOf("content" to it) }
        }
        StandIn.route("pms_list", auth = true) { call ->
            val me = call.me().uid
            val page = call.params["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val size = call.params["pageSize"]?.toIntOrNull()?.coerceIn(1, 100) ?: 10
            val list = notices.filter { it.uid == null || it.uid == me }.sortedByDescending { it.id.toInt() }
            mapOf("list" to list.drop((page - 1) * size).take(size).map { notice(it, me) }, "total" to list.size, "page" to page, "pageSize" to size)
        }
        StandIn.route("pms_show", auth = true) { call -> notice(noticeOf(call), call.me().uid) }
        StandIn.route("pms_read", auth = true) { call ->
            readNotices.add("${call.me().uid}/${noticeOf(call).id}")
            null
        }
        StandIn.route("pms_read_all", auth = true) { call ->
            val me = call.me().uid
            notices.filter { it.uid == null || it.uid == me }.forEach { readNotices.add("$me/${it.id}") }
            null
        }
    }

    private fun noticeOf(call: Call): Notice {
        val me = call.me().uid
        val id = call.need("id")
        return notices.firstOrNull { it.id == id && (it.uid == null || it.uid == me) && msgfrom(it) == call.need("msgfrom") }
            ?: throw Fail(400, "消息不存在")
    }

    private fun msgfrom(notice: Notice) = if (notice.uid == null) "placard" else "pms"

    private fun notice(notice: Notice, me: String) = mapOf(
        "id" to notice.id, "uid" to notice.uid, "msgtouid" to notice.uid, "content" to notice.content,
        "content_no_tags" to notice.content.replace(Regex("<[^>]*>"), ""),
        "is_read" to if ("$me/${notice.id}" in readNotices) "1" else "0",
        "msgmode" to if (notice.uid == null) "0" else "1", "msgfrom" to msgfrom(notice),
        "addtime" to (notice.time / 1000).toString(), "addtime_text" to time(notice.time),
        "jump_type" to notice.jumpType, "jump_id" to notice.jumpId, "has_order" to "0"
    )
}
