// Part of the server stand-in: account settings (username, password, mobile, role switch, resume
// privacy, account deletion), the word lists those screens pick from, and the psychological tests:
// the catalogue, a person's tests and a company's invitations, with the test pages on 127.0.0.1.
package com.selrevio.standin

import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

object SettingRoutes {

    /** The classify word lists of these screens, by cat (id to value). */
    val words: Map<String, Map<String, String>> = mapOf(
        "QS_personal_cancellation" to linkedMapOf("1" to "不需要找工作了", "2" to "已找到工作", "3" to "担心隐私泄露", "4" to "其他原因"),
        "QS_birth_year" to (1960..2006).associate { "$it" to "$it" }
    )

    /** The tests the server offers. */
    private val catalogue = listOf(
        mapOf("id" to "1", "title" to "职业性格测评", "brief" to "了解你的性格与适合的职业", "image" to ""),
        mapOf("id" to "2", "title" to "职业兴趣测评", "brief" to "找到你感兴趣的工作方向", "image" to ""),
        mapOf("id" to "3", "title" to "心理健康测评", "brief" to "了解你当前的心理状态", "image" to "")
    )

    /** Where the test pages are served: the stand-in's own host. */
    val pageUrl: String = URI(StandIn.apiUrl).resolve("/psy/").toString()

    /**
     * Every test taken or invited to, as CompanyPsyList/PersonPsyList documents: invite_uid the
     * inviting company (null when self-started), uid the person (null until a link is opened),
     * source "1" self-started, "2" link, "3" chat; status "0" invited, "1" under way, "2" done.
     */
    val records: MutableList<MutableMap<String, Any?>> = CopyOnWriteArrayList()

    /** The role an account switched away from: its is_create and audit, by uid. */
    private val otherRole = ConcurrentHashMap<String, Pair<String, String>>()

    /** Why each deleted account left, by its phone. */
    val cancelled = ConcurrentHashMap<String, String>()

    fun reset() {
        records.clear(); otherRole.clear(); cancelled.clear()
    }

    fun install() {
        StandIn.route("edit_user_name", auth = true) { call ->
            val name = call.need("user_name")
            if (name.length !in 6..18) throw Fail(400, "用户名为6-18位")
            if (Store.accounts.values.any { it.username == name && it !== call.me() }) throw Fail(400, "用户名已存在")
            call.me().username = name
            null
        }
        StandIn.route("save_password", auth = true) { call ->
            val password = call.need("password")
            if (password != call.need("password1")) throw Fail(400, "两次密码输入不一致")
            if (password.length !in 6..16) throw Fail(400, "密码为6-16位")
            if (password == call.me().password) throw Fail(400, "新密码不能与原密码相同")
            call.me().password = password
            null
        }
        StandIn.route("edit_mobile", auth = true) { call ->
            val mobile = call.need("mobile")
            if (mobile == call.me().phone) throw Fail(400, "新手机号不能与原手机号相同")
            if (Store.accountOfPhone(mobile) != null) throw Fail(400, "该手机号已注册")
            checkCode(mobile, "verify", call.need("code"))
            call.me().phone = mobile
            null
        }
        StandIn.route("switch_utype", auth = true) { call ->
            val me = call.me()
            val (create, audit) = otherRole.remove(me.uid) ?: ("0" to "0")
            otherRole[me.uid] = me.isCreate to me.audit
            me.utype = if (me.utype == "1") "2" else "1"
            me.isCreate = create
            me.audit = audit
            null
        }
        StandIn.route("set_resume_prvacy", auth = true) { call ->
            val display = call.need("display").takeIf { it == "0" || it == "1" } ?: throw Fail(400, "参数错误")
            val resume = Store.resumes[call.me().uid] ?: throw Fail(400, "请先创建简历")
            resume["display"] = display
            null
        }
        StandIn.route("cancel_account", auth = true) { call ->
            val me = call.me()
            val phone = call.need("phone")
            if (phone != me.phone) throw Fail(400, "手机号与账号不符")
            checkCode(phone, "cancel", call.need("code"))
            cancelled[phone] = call.need("cancel_type")
            Store.accounts.remove(me.uid)
            Store.resumes.remove(me.uid)
            Store.companies.remove(me.uid)
            records.removeIf { it["uid"] == me.uid || it["invite_uid"] == me.uid }
            null
        }
        StandIn.route("psychological_list") { call ->
            mapOf("list" to catalogue, "utype" to call.user?.utype, "h5_url" to pageUrl)
        }
        StandIn.route("psy_resume", auth = true) { call ->
            val me = call.me()
            val name = call.need("fullname")
            if (name.length < 2) throw Fail(400, "请输入姓名")
            val sex = call.need("sex").takeIf { it in HomeRoutes.classify.getValue("QS_sex") } ?: throw Fail(400, "请选择性别")
            val birth = call.need("birthdate").takeIf { it in words.getValue("QS_birth_year") } ?: throw Fail(400, "请选择出生年份")
            val resume = Store.resumes.getOrPut(me.uid) { mutableMapOf("id" to Store.newId(), "uid" to me.uid, "display" to "1") }
            resume.putAll(mapOf("fullname" to name, "sex" to sex, "birthdate" to birth))
            me.isCreate = "1"
            null
        }
        StandIn.route("person_psy_list", auth = true) { call ->
            val done = call.need("type") == "2"
            val list = records.filter { it["uid"] == call.me().uid && (it["status"] == "2") == done }.reversed()
            mapOf("list" to list, "count" to list.size.toString(), "detail_url" to pageUrl)
        }
        StandIn.route("psy_invite_list", auth = true) { call ->
            val done = call.params["type"] == "2"
            val name = call.params["fullname"].orEmpty()
            val page = call.params["page"]?.toIntOrNull() ?: 1
            val limit = call.params["limit"]?.toIntOrNull() ?: 10
            val all = records.filter {
                it["invite_uid"] == call.me().uid && (it["status"] == "2") == done && (it["fullname"] as String? ?: "").contains(name)
            }.reversed()
            mapOf("list" to all.drop((page - 1) * limit).take(limit), "total" to all.size, "page" to page, "pageSize" to limit)
        }
        StandIn.route("create_qrcode", auth = true) { call ->
            val me = company(call)
            val inviteId = call.params["invite_id"].orEmpty()
            val record = if (inviteId.isEmpty()) invite(me, test(call.need("psy_id")), "2", null)
            else records.firstOrNull { it["id"] == inviteId && it["invite_uid"] == me.uid } ?: throw Fail(400, "邀请不存在")
            val url = link(record)
            mapOf("url" to url, "qrcode" to "data:image/png;base64," + LoginRoutes.png(record["invite_code"] as String), "name" to record["psy_title"])
        }
        StandIn.route("chat_invite", auth = true) { call ->
            val me = company(call)
            val test = test(call.need("psy_id"))
            val person = Store.accounts[call.need("uid")]?.takeIf { it.utype == "2" } ?: throw Fail(400, "求职者不存在")
            mapOf("url" to link(invite(me, test, "3", person)), "name" to test["title"])
        }
    }

    /**
     * The test page at [url] as the person's browser opens it with his token (or, with [submit],
     * as he hands in his answers): it starts his test, taking up the invitation its code names.
     */
    fun page(url: String, token: String, submit: Boolean = false): Map<String, Any?> {
        val query = URI(url).rawQuery.split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val me = Store.accountOfToken(token) ?: throw Fail(STATUS_TOKEN_NULL, "请先登录")
        val code = query["code"].orEmpty()
        val record = if (code.isNotEmpty() && code != "null") {
            records.first { it["invite_code"] == code }.also {
                check(it["uid"] == null || it["uid"] == me.uid) { "the invitation is someone else's" }
            }
        } else {
            records.firstOrNull { it["source"] == "1" && it["uid"] == me.uid && it["psy_id"] == query["id"] && it["status"] != "2" }
                ?: invite(null, test(query["id"].orEmpty()), "1", me)
        }
        val time = dateTime(now())
        if (record["uid"] == null) record.putAll(mapOf("uid" to me.uid, "fullname" to fullname(me)))
        if (record["status"] == "0") record.putAll(mapOf("status" to "1", "psy_addtime" to time))
        if (submit) record.putAll(mapOf("status" to "2", "psy_endtime" to time,
            "result" to mapOf("name" to listOf("稳健型", "外向型", "思考型")[Random.nextInt(3)], "url" to pageUrl)))
        return record
    }

    private fun company(call: Call) = call.me().takeIf { it.utype == "1" } ?: throw Fail(400, "仅企业可以邀请测评")

    private fun test(id: String) = catalogue.firstOrNull { it["id"] == id } ?: throw Fail(400, "测评不存在")

    private fun fullname(person: Account) = Store.resumes[person.uid]?.get("fullname") as String? ?: person.username

    private fun invite(company: Account?, test: Map<String, String>, source: String, person: Account?): MutableMap<String, Any?> {
        val record = mutableMapOf<String, Any?>(
            "id" to Store.newId(), "invite_uid" to company?.uid, "uid" to person?.uid, "fullname" to person?.let { fullname(it) },
            "psy_id" to test["id"], "psy_title" to test["title"], "source" to source, "channel" to source,
            "status" to if (source == "1") "1" else "0", "addtime" to dateTime(now()),
            "psy_addtime" to if (source == "1") dateTime(now()) else null,
            "invite_code" to (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[Random.nextInt(32)] }.joinToString(""),
            "sign" to Random.nextLong().toULong().toString(16)
        )
        records.add(record)
        return record
    }

    private fun link(record: Map<String, Any?>) =
        "${pageUrl}evaluation?id=${record["psy_id"]}&code=${record["invite_code"]}&channel=${record["channel"]}"

    /** A code is good once, for the phone and purpose it was sent for. */
    private fun checkCode(phone: String, type: String, code: String) {
        if (LoginRoutes.codes["$phone/$type"] != code) throw Fail(400, "验证码错误")
        LoginRoutes.codes.remove("$phone/$type")
    }
}
