// Part of the server stand-in: the option dictionaries and regions, job and talent lists and details,
// favourites, follows and applications (kept in MineRoutes' lists), not-interested marks, reports,
// company approval, and the find tab's ads and news.
package com.selrevio.standin

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object HomeRoutes {

    /** The server's option dictionaries (classify?cat=), id -> label: one table for every area. */
    val classify: Map<String, Map<String, String>> = ResumeRoutes.options + SettingRoutes.words + MessageRoutes.classes + mapOf(
        "QS_scale" to mapOf("1" to "20人以下", "2" to "20-99人", "3" to "100人以上"),
        "QS_refreshtime" to mapOf("1" to "一天内", "3" to "三天内", "7" to "一周内"),
        "QS_company_type" to mapOf("1" to "民营", "2" to "国企", "3" to "外企"),
        "QS_resume_reporttype" to mapOf("1" to "虚假信息", "2" to "联系不上"),
        "QS_jobs_reporttype" to mapOf("1" to "虚假职位", "2" to "收取费用", "3" to "联系不上"),
        "QS_age" to mapOf("1" to "18-25岁", "2" to "25-35岁", "3" to "35岁以上"),
        "QS_registered_capital" to mapOf("1" to "万元人民币", "2" to "万美元", "3" to "万港元"),
        "QS_interview_name" to mapOf("1" to "初试", "2" to "复试", "3" to "终试"),
        "QS_cancel_interview" to mapOf("1" to "已找到工作", "2" to "时间冲突", "3" to "其他原因"),
        "QS_company_cancel_interview" to mapOf("1" to "职位已招满", "2" to "时间冲突", "3" to "其他原因")
    )
    private val wageRanges = mapOf("1" to 0..2999, "2" to 3000..4999, "3" to 5000..9999, "4" to 10000..Int.MAX_VALUE)

    private fun node(id: String, name: String, key: String, vararg children: Map<String, Any>) =
        mapOf("id" to id, "categoryname" to name, key to children.toList())

    /** Positions (classify?cat=QS_jobs), three levels. */
    val positions = listOf(
        node("1", "计算机/互联网", "jobList", node("11", "软件开发", "jobList",
            node("111", "Android开发", "jobList"), node("112", "后端开发", "jobList"))),
        node("2", "销售", "jobList", node("21", "销售业务", "jobList", node("211", "销售代表", "jobList")))
    )

    /** Regions: province -> city -> district. */
    val districts = listOf(
        node("1", "广东省", "areaList",
            node("11", "深圳市", "areaList", node("111", "南山区", "areaList"), node("112", "福田区", "areaList")),
            node("12", "广州市", "areaList", node("121", "天河区", "areaList"))),
        node("2", "浙江省", "areaList", node("21", "杭州市", "areaList", node("211", "西湖区", "areaList")))
    )

    /** Each region id with its path from the province down. */
    private val regionPaths: Map<String, List<Map<String, Any>>> = HashMap<String, List<Map<String, Any>>>().also { paths ->
        fun walk(list: List<Map<String, Any>>, above: List<Map<String, Any>>) {
            list.forEach {
                paths[it["id"] as String] = above + it
                @Suppress("UNCHECKED_CAST") walk(it["areaList"] as List<Map<String, Any>>, above + it)
            }
        }
        walk(districts, emptyList())
    }

    fun regionName(id: Any?) = regionPaths[id]?.last()?.get("categoryname") as String?

    fun label(cat: String, id: Any?) = classify[cat]?.get(id?.toString())

    private fun region(id: String) = regionPaths.getValue(id).let {
        mapOf("district" to it.joinToString(".") { r -> r["id"] as String }, "district_cn" to it.last()["categoryname"],
            "district_cn_all" to it.joinToString("/") { r -> r["categoryname"] as String }, "district_endid" to id)
    }

    /** Ads by alias ("app_discover_top", "QS_star_employer") and news with categories: the site's own content. */
    val ads = CopyOnWriteArrayList<Map<String, Any?>>()
    val newsCategories = CopyOnWriteArrayList<Map<String, Any?>>()
    val news = CopyOnWriteArrayList<Map<String, Any?>>()
    private val popSeen = ConcurrentHashMap.newKeySet<String>()

    fun reset() {
        ads.clear(); newsCategories.clear(); news.clear(); popSeen.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun set(record: MutableMap<String, Any?>, key: String): MutableSet<String> =
        record.getOrPut(key) { ConcurrentHashMap.newKeySet<String>() } as MutableSet<String>

    private fun job(call: Call) = Store.jobs[call.need("id")] ?: throw Fail(400, "职位不存在")

    /** A job as the lists show it: its company's name, logo, scale, nature and trade beside its own labels. */
    private fun jobRow(job: Map<String, Any?>): MutableMap<String, Any?> {
        val company = Store.companies[job["uid"]] ?: emptyMap()
        val min = job["minwage"]?.toString()?.toIntOrNull()
        val max = job["maxwage"]?.toString()?.toIntOrNull()
        return linkedMapOf(
            "id" to job["id"], "uid" to job["uid"], "company_id" to job["uid"], "jobs_name" to job["jobs_name"],
            "companyname" to company["companyname"], "short_name" to company["short_name"], "company_logo" to company["logo"],
            "scale_cn" to label("QS_scale", company["scale"]), "cnature_cn" to label("QS_company_type", company["nature"]),
            "trade_cn" to label("QS_trade", company["trade"]),
            "wage_cn" to if (job["negotiable"] == "1" || min == null) "面议" else "${min / 1000}-${(max ?: min) / 1000}K",
            "minwage" to job["minwage"], "maxwage" to job["maxwage"], "district" to job["district"],
            "district_cn" to regionName(job["district"]), "nature" to job["nature"], "nature_cn" to label("QS_jobs_nature", job["nature"]),
            "education" to job["education"], "education_cn" to label("QS_education", job["education"]),
            "experience" to job["experience"], "experience_cn" to label("QS_experience", job["experience"]),
            "refreshtime_cn" to refreshed(job), "contents" to job["contents"],
            "stick" to (job["stick"] ?: 0), "emergency" to (job["emergency"] ?: 0)
        )
    }


    private fun time(record: Map<String, Any?>) = record["refreshtime"]?.toString()?.toLongOrNull() ?: 0L

    private fun refreshed(record: Map<String, Any?>) = ((now() - time(record)) / 86400).let { if (it < 1) "今天" else "${it}天前" }

    private fun inRegion(district: Any?, city: String?) = city == null || regionPaths[district]?.any { it["id"] == city } == true

    private fun companyView(uid: String, me: Account?): Map<String, Any?> {
        val c = Store.companies[uid] ?: throw Fail(400, "企业不存在")
        return CompanyRoutes.namedCompany(c).filterKeys { it != "certificate_img" } + mapOf(
            "address" to (c["address"] ?: regionPaths[c["district"]]?.joinToString("") { it["categoryname"] as String }),
            "has_focus" to if (me != null && MineRoutes.companyFollows.any { it["uid"] == me.uid && it["company"] == uid }) 1 else 0,
            "reply_ratio" to "100", "reply_time" to "1天内", "img" to emptyList<Any>()
        )
    }

    private fun resumeRow(r: Map<String, Any?>): MutableMap<String, Any?> {
        val position = positionName(r["intention_jobs_id"])
        return linkedMapOf(
            "id" to r["id"], "uid" to r["uid"], "fullname" to r["fullname"], "sex" to r["sex"], "photosrc" to r["photosrc"],
            "intention_jobs" to position, "intention_jobs_id" to r["intention_jobs_id"],
            "wage" to r["wage"], "wage_cn" to label("QS_wage", r["wage"]), "current" to r["current"], "current_cn" to label("QS_current", r["current"]),
            "education" to r["education"], "education_cn" to label("QS_education", r["education"]),
            "experience" to r["experience"], "experience_cn" to label("QS_experience", r["experience"]),
            "nature" to r["nature"], "nature_cn" to label("QS_jobs_nature", r["nature"]),
            "district" to r["district"], "district_cn" to regionName(r["district"]), "strong_tag" to (r["strong_tag"] ?: ""),
            "stick" to (r["stick"] ?: 0), "specialty" to (r["specialty"] ?: "")
        ).apply { putAll(ResumeRoutes.derived(r)) }
    }

    fun positionName(path: Any?): String? {
        var level = positions
        var name: String? = null
        path?.toString()?.split(".")?.forEach { id ->
            val found = level.firstOrNull { it["id"] == id } ?: return name
            name = found["categoryname"] as String
            @Suppress("UNCHECKED_CAST")
            level = found["jobList"] as List<Map<String, Any>>
        }
        return name
    }

    /** The filters both lists share: key, city, education, experience, wage, refresh time. */
    private fun matches(call: Call, r: Map<String, Any?>, name: String?): Boolean {
        val p = call.params
        val wage = p["wage"]?.let { wageRanges[it] }
        val days = p["settr"]?.toLongOrNull()
        return (p["key"].isNullOrEmpty() || name?.contains(p["key"]!!) == true) &&
            inRegion(r["district"], p["citycategory"]) &&
            (p["education"] == null || r["education"] == p["education"]) &&
            (p["experience"] == null || r["experience"] == p["experience"]) &&
            (days == null || now() - time(r) <= days * 86400) &&
            (wage == null || (r["minwage"] ?: r["wage"]).let { w ->
                if (r["minwage"] != null) (w.toString().toIntOrNull() ?: -1) in wage else w == p["wage"]
            })
    }

    fun install() {
        StandIn.route("classify") { call ->
            val cat = call.need("cat")
            when {
                cat.contains(",") -> cat.split(",").filter { it.isNotEmpty() }.associateWith { classify[it] }
                cat == "QS_jobs" -> positions
                cat == "QS_work_year_month" -> (2026 downTo 1980).map { mapOf("year" to "$it", "month" to (1..12).map { m -> "$m" }) }
                else -> classify[cat] ?: throw Fail(400, "分类不存在")
            }
        }
        StandIn.route("district") { districts }
        StandIn.route("district_open") { districts }
        StandIn.route("district_default") { region("11") }
        StandIn.route("check_open") { call ->
            val (province, city) = call.need("name").split(".").let { it[0] to it.getOrElse(1) { "" } }
            val found = regionPaths.values.firstOrNull {
                it.size == 2 && (it[0]["categoryname"] as String).dropLast(1) == province && (it[1]["categoryname"] as String).dropLast(1) == city
            } ?: throw Fail(400, "该城市未开通")
            region(found.last()["id"] as String)
        }

        StandIn.route("job_list") { call ->
            val me = call.user
            val list = Store.jobs.values.filter { job ->
                val company = Store.companies[job["uid"]] ?: emptyMap()
                job["display"] != "0" && company["audit"] == "1" && (me == null || me.uid !in set(job, "uninterested_uids")) &&
                    matches(call, job, "${job["jobs_name"]} ${company["companyname"]}") &&
                    (call.params["trade"] == null || company["trade"] == call.params["trade"]) &&
                    (call.params["scale"] == null || company["scale"] == call.params["scale"])
            }.sortedWith(
                if (call.params["ordertype"] == "1") compareByDescending { time(it) }
                else compareByDescending<Map<String, Any?>> { it["stick"] as? Int ?: 0 }.thenByDescending { time(it) }
            )
            call.page(list.map { jobRow(it) }, "pageSize")
        }
        StandIn.route("job_show") { call ->
            val me = call.user
            val job = Store.jobs[call.need("id")] ?: return@route mapOf("id" to call.params["id"], "tmp" to 2)
            val company = Store.companies[job["uid"]] ?: emptyMap()
            val chat = me?.let { MessageRoutes.chatWith(it.uid, job["uid"] as String) }
            fun has(list: List<Map<String, Any?>>) = if (me != null && list.any { it["uid"] == me.uid && it["jobs_id"] == job["id"] }) "1" else "0"
            jobRow(job) + mapOf(
                "company" to companyView(job["uid"] as String, me), "contact" to mapOf("contact" to company["contact"], "telephone" to company["telephone"]),
                "has_favor" to has(MineRoutes.jobFavorites), "has_apply" to has(MineRoutes.applies),
                "is_uninterested" to if (me != null && me.uid in set(job, "uninterested_uids")) "1" else "0",
                "have_chat" to if (chat != null && chat.jobId == job["id"]) "1" else "0", "chat_job_id" to (chat?.jobId ?: "0"),
                "chat_job_name" to chat?.jobId?.let { Store.jobs[it]?.get("jobs_name") }, "share_url" to "${StandIn.apiUrl}share/job/${job["id"]}",
                "tmp" to if (job["display"] == "0") 1 else 0
            )
        }
        StandIn.route("jobs_favorites", auth = true) { call ->
            val id = job(call)["id"]
            if (MineRoutes.jobFavorites.none { it["uid"] == call.me().uid && it["jobs_id"] == id })
                MineRoutes.jobFavorites.add(mutableMapOf("uid" to call.me().uid, "jobs_id" to id, "addtime" to now()))
            null
        }
        StandIn.route("jobs_uninterested", auth = true) { call -> set(job(call), "uninterested_uids").add(call.me().uid); null }
        StandIn.route("cancel_jobs_uninterested", auth = true) { call ->
            if (!set(job(call), "uninterested_uids").remove(call.me().uid)) throw Fail(400, "该职位未标记为不感兴趣")
            null
        }
        StandIn.route("resume_apply", auth = true) { call ->
            val job = job(call)
            if (Store.resumes[call.me().uid] == null) throw Fail(400, "请先创建简历")
            if (MineRoutes.applies.any { it["uid"] == call.me().uid && it["jobs_id"] == job["id"] }) throw Fail(400, "您已投递过该职位")
            MineRoutes.applies.add(mutableMapOf("did" to Store.newId(), "uid" to call.me().uid, "jobs_id" to job["id"], "company" to job["uid"], "addtime" to now()))
            null
        }
        StandIn.route("jobs_report", auth = true) { call ->
            val job = Store.jobs[call.need("job_id")] ?: throw Fail(400, "职位不存在")
            reports(job).add(mapOf("uid" to call.me().uid, "type" to call.need("report_type"), "content" to call.need("content"))); null
        }
        StandIn.route("resume_report", auth = true) { call ->
            val resume = Store.resumes.values.firstOrNull { it["id"] == call.need("resume_id") } ?: throw Fail(400, "简历不存在")
            reports(resume).add(mapOf("uid" to call.me().uid, "type" to call.need("report_type"), "content" to call.need("content"))); null
        }

        StandIn.route("company_show") { call -> companyView(call.need("id"), call.user) }
        StandIn.route("company_jobs") { call ->
            val uid = call.need("id")
            call.page(Store.jobs.values.filter { it["uid"] == uid && it["display"] != "0" }.sortedByDescending { time(it) }.map { jobRow(it) })
        }
        StandIn.route("company_focus", auth = true) { call ->
            val id = call.need("id").takeIf { Store.companies.containsKey(it) } ?: throw Fail(400, "企业不存在")
            if (MineRoutes.companyFollows.none { it["uid"] == call.me().uid && it["company"] == id })
                MineRoutes.companyFollows.add(mutableMapOf("uid" to call.me().uid, "company" to id, "addtime" to now()))
            null
        }

        StandIn.route("resume_list") { call ->
            val list = Store.resumes.values.filter { r ->
                matches(call, r, "${r["fullname"]} ${positionName(r["intention_jobs_id"])}") &&
                    (call.params["trade"] == null || r["trade"] == call.params["trade"])
            }.sortedWith(compareByDescending<Map<String, Any?>> { it["stick"] as? Int ?: 0 }.thenByDescending { time(it) })
            call.page(list.map { resumeRow(it) }, "pageSize")
        }
        StandIn.route("resume_show", auth = true) { call ->
            val me = call.me()
            val r = Store.resumes.values.firstOrNull { it["id"] == call.need("id") } ?: throw Fail(400, "简历不存在")
            val chat = MessageRoutes.chatWith(r["uid"] as String, me.uid)
            val meal = MemberRoutes.meal(me.uid)
            resumeRow(r) + mapOf(
                "has_favor" to if (MineRoutes.resumeFavorites.any { it["uid"] == me.uid && it["resume_uid"] == r["uid"] }) "1" else "0",
                "has_download" to if (me.uid in set(r, "download_uids")) 1 else 0, "has_interview" to 0, "have_chat" to if (chat != null) 1 else 0,
                "has_fabu" to if (Store.jobs.values.any { it["uid"] == me.uid && it["display"] != "0" }) 1 else 0,
                "chat_job_id" to (chat?.jobId ?: "0"), "download_resume_num" to meal["download_resume_num"], "setmeal_chat_num" to meal["chats"],
                "increment_setmeal_chat_num" to 0,
                "telephone" to if (me.uid in set(r, "download_uids")) Store.accounts[r["uid"]]?.phone else null,
                "work_list" to r["work_list"], "project_list" to r["project_list"], "education_list" to r["education_list"],
                "training_list" to r["training_list"], "credent_list" to r["credent_list"], "language_list" to r["language_list"],
                "resume_img" to (r["resume_img"] ?: emptyList<Any>())
            )
        }
        // getting a talent's resume (its phone) takes one of the company plan's downloads
        StandIn.route("resume_get", auth = true) { call ->
            val meal = MemberRoutes.meal(call.me().uid)
            val downloads = set(resume(call), "download_uids")
            if (call.me().uid !in downloads) {
                if (meal["download_resume_num"] as Int <= 0) throw Fail(400, "下载次数不足")
                meal["download_resume_num"] = meal["download_resume_num"] as Int - 1
                downloads.add(call.me().uid)
            }
            null
        }
        StandIn.route("resume_favorites", auth = true) { call ->
            val uid = resume(call)["uid"]
            if (MineRoutes.resumeFavorites.none { it["uid"] == call.me().uid && it["resume_uid"] == uid })
                MineRoutes.resumeFavorites.add(mutableMapOf("uid" to call.me().uid, "resume_uid" to uid, "addtime" to now()))
            null
        }

        StandIn.route("create_company", auth = true) { call ->
            val me = call.me()
            if (me.utype != "1") throw Fail(400, "仅企业可认证")
            val keys = listOf("logo", "companyname", "short_name", "nature", "scale", "trade", "district", "telephone", "contact", "certificate_img")
            if (!ResumeRoutes.uploads.containsKey(call.need("certificate_img")) || !ResumeRoutes.uploads.containsKey(call.need("logo"))) throw Fail(400, "图片未上传")
            if (!call.need("telephone").matches(Regex("1\\d{10}"))) throw Fail(400, "手机号格式不正确")
            Store.companies.getOrPut(me.uid) { ConcurrentHashMap() }.apply {
                keys.forEach { put(it, call.need(it)) }
                put("uid", me.uid); put("audit", "2")
            }
            me.audit = "2"
            null
        }
        StandIn.route("pop_type", auth = true) { call ->
            val me = call.me()
            if (me.utype == "1" && me.audit == "1" && me.uid !in popSeen)
                mapOf("type" to "1", "meal" to mapOf("days" to "30", "setmeal_name" to "免费会员", "endtime_text" to "30天后"))
            else mapOf("type" to "0")
        }
        StandIn.route("set_pop_status", auth = true) { call -> popSeen.add(call.me().uid); null }

        StandIn.route("ad_list") { call -> ads.filter { it["alias"] == call.need("alias") } }
        StandIn.route("article_cat") { newsCategories }
        StandIn.route("article_list") { call ->
            call.page(news.filter { call.params["cid"] == null || it["cid"] == call.params["cid"] }, "pageSize")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun reports(record: MutableMap<String, Any?>) =
        record.getOrPut("reports") { CopyOnWriteArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>

    private fun resume(call: Call) = Store.resumes.values.firstOrNull { it["id"] == call.need("id") } ?: throw Fail(400, "简历不存在")
}
