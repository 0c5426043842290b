// Part of the server stand-in: the mine tabs (user_info with counts, status, refresh), applications,
// favourites, follows, saved talents, feedback, the WeChat binding and promotion.
package com.selrevio.standin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

object MineRoutes {

    /** Applications: did, uid (person), jobs_id, company (company uid), addtime, handled. */
    val applies = CopyOnWriteArrayList<MutableMap<String, Any?>>()

    /** Saved jobs {uid, jobs_id, addtime}, followed companies {uid, company, addtime}, saved resumes {uid (company), resume_uid, addtime}. */
    val jobFavorites = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    val companyFollows = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    val resumeFavorites = CopyOnWriteArrayList<MutableMap<String, Any?>>()

    val feedbacks = CopyOnWriteArrayList<Map<String, String>>()

    /** WeChat binding by uid (the code it came with); promoters by uid; referrals {from_uid, uid}. */
    val wechat = HashMap<String, String>()
    val promoters = HashMap<String, Map<String, String>>()
    val referrals = CopyOnWriteArrayList<MutableMap<String, Any?>>()

    fun reset() {
        listOf(applies, jobFavorites, companyFollows, resumeFavorites, feedbacks, referrals).forEach { it.clear() }
        wechat.clear(); promoters.clear()
    }

    fun install() {
        StandIn.route("user_info", auth = true) { call ->
            val me = call.me()
            val resume = Store.resumes[me.uid]?.let { r ->
                ResumeRoutes.view(r) + mapOf(
                    "count_apply" to "${applies.count { it["uid"] == me.uid }}",
                    "count_favoriter" to "${jobFavorites.count { it["uid"] == me.uid } + companyFollows.count { it["uid"] == me.uid }}",
                    "count_interview" to "${CompanyRoutes.interviews.values.count { it["person"] == me.uid }}",
                )
            }
            val company = Store.companies[me.uid]?.let { c ->
                c + mapOf(
                    "count_jobs" to "${Store.jobs.values.count { it["uid"] == me.uid }}",
                    "count_resume" to "${applies.count { it["company"] == me.uid && it["handled"] != true }}",
                    "count_favoriter" to "${resumeFavorites.count { it["uid"] == me.uid }}",
                    "count_interview" to "${CompanyRoutes.interviews.values.count { it["company"] == me.uid }}",
                    "audit" to me.audit,
                )
            }
            LoginRoutes.userInfo(me) + mapOf(
                "resume" to resume, "company" to (company ?: LoginRoutes.userInfo(me)["company"]),
                "setmeal" to (Store.companies[me.uid]?.get("setmeal") ?: if (me.utype == "1") mapOf("setmeal_id" to 1, "setmeal_name" to "免费会员") else null),
                "wechat_info" to mapOf("app_is_bind" to if (me.uid in wechat) "1" else "0", "wechat_notice" to if (me.uid in wechat) 1 else 0),
                "wechat_ewm" to StandIn.apiUrl + "wechat_qr/" + me.uid,
                "promoter_open" to "1", "service_phone" to "400-000-0000", "service_time" to "9:00-18:00",
            )
        }
        StandIn.route("refresh_resume", auth = true) { call -> ownResume(call)["refreshtime"] = now(); null }
        StandIn.route("edit_current", auth = true) { call ->
            val current = call.need("current")
            val name = ResumeRoutes.options.getValue("QS_current")[current] ?: throw Fail(400, "状态不存在")
            ownResume(call).putAll(mapOf("current" to current, "current_cn" to name)); null
        }
        StandIn.route("jobs_apply_list", auth = true) { call ->
            page(call, applies.filter { it["uid"] == call.me().uid }) { a ->
                val job = rec(Store.jobs, a["jobs_id"]).orEmpty()
                jobRow(job) + mapOf("apply_addtime_cn" to date(a["addtime"]))
            }
        }
        StandIn.route("personal_favorites", auth = true) { call ->
            page(call, jobFavorites.filter { it["uid"] == call.me().uid }) { f ->
                val job = rec(Store.jobs, f["jobs_id"])
                jobRow(job.orEmpty()) + mapOf("jobs_id" to f["jobs_id"], "addtime_cn" to date(f["addtime"]), "delete" to if (job == null) 1 else 0)
            }
        }
        StandIn.route("focus_company", auth = true) { call ->
            page(call, companyFollows.filter { it["uid"] == call.me().uid }) { f ->
                rec(Store.companies, f["company"]).orEmpty() + mapOf("id" to f["company"], "addtime_cn" to date(f["addtime"]),
                    "jobs_count" to "${Store.jobs.values.count { it["uid"] == f["company"] }}")
            }
        }
        StandIn.route("cancel_jobs_favorites", auth = true) { call ->
            if (!jobFavorites.removeIf { it["uid"] == call.me().uid && it["jobs_id"] == call.need("id") }) throw Fail(400, "未收藏该职位")
            null
        }
        StandIn.route("cancel_company_focus", auth = true) { call ->
            if (!companyFollows.removeIf { it["uid"] == call.me().uid && it["company"] == call.need("id") }) throw Fail(400, "未关注该企业")
            null
        }
        StandIn.route("com_favorites", auth = true) { call ->
            page(call, resumeFavorites.filter { it["uid"] == call.me().uid }) { f ->
                talentRow(f["resume_uid"]) + mapOf("favorites_addtime" to date(f["addtime"]))
            }
        }
        StandIn.route("cancel_resume_favorites", auth = true) { call ->
            val resume = Store.resumes.values.firstOrNull { it["id"] == call.need("id") }
            if (!resumeFavorites.removeIf { it["uid"] == call.me().uid && it["resume_uid"] == resume?.get("uid") }) throw Fail(400, "未收藏该简历")
            null
        }
        StandIn.route("com_jobs_apply", auth = true) { call ->
            page(call, applies.filter { it["company"] == call.me().uid && it["handled"] != true }) { a ->
                talentRow(a["uid"]) + mapOf("did" to a["did"], "jobs_id" to a["jobs_id"], "apply_addtime" to date(a["addtime"]))
            }
        }
        StandIn.route("del_jobs_apply", auth = true) { call ->
            val apply = applies.firstOrNull { it["did"] == call.need("id") && it["company"] == call.me().uid } ?: throw Fail(400, "记录不存在")
            apply["handled"] = true; null
        }
        StandIn.route("feedback", auth = true) { call ->
            if (ResumeRoutes.options.getValue("QS_feedback_type")[call.need("infotype")] == null) throw Fail(400, "意见类型错误")
            if (call.need("feedback").length < 2) throw Fail(400, "请输入反馈内容（至少2位）")
            feedbacks.add(mapOf("uid" to call.me().uid, "infotype" to call.need("infotype"), "tel" to call.need("tel"), "feedback" to call.need("feedback")))
            null
        }
        StandIn.route("check_company_contact_info", auth = true) { call ->
            val c = Store.companies[call.me().uid]
            mapOf("have_info" to if (call.me().uid in promoters || c?.get("contact") != null && c["telephone"] != null) 1 else 0)
        }
        StandIn.route("bind_weixin_user", auth = true) { call -> wechat[call.me().uid] = call.need("code"); null }
        StandIn.route("unbind_weixin_user", auth = true) { call -> wechat.remove(call.me().uid) ?: throw Fail(400, "未绑定微信"); null }
        StandIn.route("promoter_resume", auth = true) { call ->
            val me = call.me()
            promoters[me.uid] = if (me.utype == "1") mapOf("companyname" to call.need("companyname"), "contact" to call.need("contact"))
            else mapOf("fullname" to call.need("fullname"), "sex" to call.need("sex"))
            null
        }
        StandIn.route("get_promoter_qr", auth = true) { call ->
            val me = call.me()
            // a promoter's own details, else the name on his resume or company
            val name = promoters[me.uid]?.let { it["fullname"] ?: it["companyname"] }
                ?: (Store.resumes[me.uid]?.get("fullname") ?: Store.companies[me.uid]?.get("companyname")) as String?
                ?: throw Fail(400, "请先完善推广信息")
            mapOf("qrcode" to "data:image/png;base64," + LoginRoutes.png(me.uid), "name" to name, "url" to StandIn.apiUrl + "register?from=" + me.uid)
        }
        StandIn.route("get_spread_list", auth = true) { call ->
            val mine = referrals.filter { it["from_uid"] == call.me().uid }.map { r ->
                val account = rec(Store.accounts, r["uid"])
                r + mapOf("mobile" to account?.phone?.replaceRange(3, 7, "****"), "create_date" to date(r["addtime"]),
                    "have_resume" to if (rec(Store.resumes, r["uid"]) != null) "1" else "0")
            }
            // type "0" without a resume, "1" with one, "2" all
            val shown = when (call.params["type"]) { "1" -> mine.filter { it["have_resume"] == "1" }; "0" -> mine.filter { it["have_resume"] == "0" }; else -> mine }
            mapOf("all" to mine.size, "resume_count" to mine.count { it["have_resume"] == "1" }, "no_resume_count" to mine.count { it["have_resume"] == "0" }) +
                page(call, shown) { it }
        }
    }

    private fun ownResume(call: Call): MutableMap<String, Any?> {
        val resume = Store.resumes[call.me().uid]
        if (resume == null || resume["id"] != call.need("pid")) throw Fail(400, "简历不存在")
        return resume
    }

    private fun jobRow(job: Map<String, Any?>): Map<String, Any?> {
        val company = rec(Store.companies, job["uid"]).orEmpty()
        return company + job + mapOf("jobs_id" to job["id"], "logo" to company["logo"])
    }

    private fun talentRow(uid: Any?): Map<String, Any?> {
        val resume = ResumeRoutes.view(rec(Store.resumes, uid).orEmpty())
        return resume + mapOf("resume_id" to resume["id"])
    }

    /** One page of rows, newest first, from page and limit (or pageSize). */
    private fun page(call: Call, rows: List<Map<String, Any?>>, row: (Map<String, Any?>) -> Map<String, Any?>): Map<String, Any?> {
        val page = call.params["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val limit = (call.params["limit"] ?: call.params["pageSize"])?.toIntOrNull()?.coerceAtLeast(1) ?: 10
        val sorted = rows.sortedByDescending { (it["addtime"] as? Number)?.toLong() ?: 0L }
        return mapOf("list" to sorted.drop((page - 1) * limit).take(limit).map(row), "total" to rows.size, "page" to page, "pageSize" to limit)
    }

    private fun <V> rec(map: Map<String, V>, key: Any?): V? = (key as? String)?.let { map[it] }

    private fun date(seconds: Any?): String? = (seconds as? Number)?.let { SimpleDateFormat("yyyy-MM-dd").format(Date(it.toLong() * 1000)) }
}
