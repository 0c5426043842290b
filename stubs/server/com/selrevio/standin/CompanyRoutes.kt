// Part of the server stand-in: the company's own profile, its job posts and the interviews it runs
// (with the invited person's side of them).
package com.selrevio.standin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

object CompanyRoutes {

    /** Interviews by did. */
    val interviews = ConcurrentHashMap<String, MutableMap<String, Any?>>()

    fun reset() = interviews.clear()

    private fun date(seconds: Long, pattern: String = "yyyy-MM-dd") = SimpleDateFormat(pattern).format(Date(seconds * 1000))

    private fun company(call: Call): MutableMap<String, Any?> {
        val me = call.me()
        if (me.utype != "1") throw Fail(400, "仅企业可操作")
        return Store.companies.getOrPut(me.uid) { mutableMapOf("uid" to me.uid) }
    }

    /** Copies the sent keys; an id change drops the old display name (key_cn). */
    private fun save(call: Call, record: MutableMap<String, Any?>, vararg keys: String) {
        keys.forEach { key ->
            val value = call.params[key]
            if (record[key] != value && record.containsKey(key + "_cn")) record[key + "_cn"] = null
            record[key] = value
        }
    }

    private fun myJob(call: Call, id: String): MutableMap<String, Any?> =
        Store.jobs[id]?.takeIf { it["uid"] == call.me().uid } ?: throw Fail(400, "职位不存在")

    private fun myJobs(uid: String, display: String) =
        Store.jobs.values.filter { it["uid"] == uid && it["display"] == display }.sortedByDescending { (it["id"] as String).toInt() }

    /** Open posts a company may have at once: its plan's jobs_meanwhile. */
    private fun jobsLeft(uid: String) = MemberRoutes.plan(uid).jobs - myJobs(uid, "1").size

    private fun wage(job: Map<String, Any?>) =
        if (job["negotiable"] == "1") "面议" else "${job["minwage"]}-${job["maxwage"]}元/月"

    fun install() {
        StandIn.route("company_info", auth = true) { call ->
            val c = namedCompany(company(call))
            mapOf(
                "id" to c["uid"],
                "base" to c.pick("companyname", "short_name", "logo", "logo_path", "nature", "nature_cn", "scale", "scale_cn", "trade", "trade_cn"),
                "company" to c.pick("district", "district_cn", "registered", "currency", "website"),
                "introduce" to c.pick("short_desc", "contents"),
                "contact" to c.pick("contact", "mobile", "telephone", "landline_tel_first", "landline_tel_next", "email", "qq", "wechat", "province_city", "province_city_cn", "address"),
                "photo" to (c["img"] ?: emptyList<Any>())
            )
        }
        StandIn.route("save_company_base", auth = true) { call ->
            val c = company(call)
            call.need("logo"); call.need("nature"); call.need("scale"); call.need("trade")
            if (call.params["logo"] != c["logo_path"]) c["logo"] = StandIn.apiUrl + call.params["logo"]
            c["logo_path"] = call.params["logo"]
            save(call, c, "short_name", "nature", "scale", "trade"); null
        }
        StandIn.route("save_company_info", auth = true) { call ->
            call.need("district")
            save(call, company(call), "district", "registered", "currency", "website"); null
        }
        StandIn.route("save_company_intro", auth = true) { call ->
            call.need("contents")
            save(call, company(call), "contents", "short_desc"); null
        }
        StandIn.route("save_company_contact", auth = true) { call ->
            val c = company(call)
            call.need("contact")
            c["mobile"] = call.need("telephone")
            c["telephone"] = call.params["telephone"]
            save(call, c, "contact", "landline_tel_first", "landline_tel_next", "email", "qq", "wechat", "province_city", "address"); null
        }
        StandIn.route("save_company_img", auth = true) { call ->
            val c = company(call)
            @Suppress("UNCHECKED_CAST")
            val photos = (c["img"] as? MutableList<Map<String, Any?>>) ?: ArrayList<Map<String, Any?>>().also { c["img"] = it }
            if (photos.size >= 6) throw Fail(400, "企业风采最多上传6张")
            val path = call.need("img").takeIf { ResumeRoutes.uploads.containsKey(it) } ?: throw Fail(400, "图片不存在")
            mapOf("id" to Store.newId(), "img" to StandIn.apiUrl + path).also { photos.add(0, it) }
        }
        StandIn.route("del_company_img", auth = true) { call ->
            @Suppress("UNCHECKED_CAST")
            val photos = company(call)["img"] as? MutableList<Map<String, Any?>>
            if (photos?.removeIf { it["id"] == call.need("id") } != true) throw Fail(400, "企业风采照片不存在"); null
        }

        StandIn.route("add_jobs", auth = true) { call ->
            val c = company(call)
            val uid = call.me().uid
            val job = call.params["id"]?.let { myJob(call, it) }
                ?: if (jobsLeft(uid) <= 0) throw Fail(400, "职位发布数已用完，请升级套餐") else
                    mutableMapOf<String, Any?>("id" to Store.newId(), "uid" to uid, "company_id" to uid, "display" to "1", "_audit" to "1", "addtime" to now())
            if (job["display"] != "1") throw Fail(400, "职位已关闭，请先开启")
            if (call.need("jobs_name").length < 2) throw Fail(400, "职位名称至少输入两个字符")
            val category = call.need("jobcategory").split(".")
            if (category.size != 3) throw Fail(400, "请选择职位")
            call.need("nature"); call.need("district"); call.need("contents")
            if (call.params["negotiable"] != "1") {
                val min = call.need("minwage").toIntOrNull(); val max = call.need("maxwage").toIntOrNull()
                if (min == null || max == null || min > max) throw Fail(400, "薪资范围不正确")
            }
            job["topclass"] = category[0]; job["category"] = category[1]; job["subclass"] = category[2]
            save(call, job, "jobs_name", "nature", "district", "negotiable", "minwage", "maxwage", "education", "experience", "minage", "maxage", "contents")
            job["refreshtime"] = now()
            job["wage_cn"] = wage(job)
            job["companyname"] = c["companyname"]; job["short_name"] = c["short_name"]; job["company_logo"] = c["logo"]
            Store.jobs[job["id"] as String] = job; null
        }
        StandIn.route("edit_jobs_info", auth = true) { call -> named(myJob(call, call.need("yid"))) }
        StandIn.route("jobs_data", auth = true) { call ->
            val uid = company(call)["uid"] as String
            mapOf("jobs_num" to myJobs(uid, "1").size, "jobs_num_tmp" to myJobs(uid, "2").size, "jobs_num_left" to jobsLeft(uid))
        }
        StandIn.route("jobs_list", auth = true) { call ->
            val uid = company(call)["uid"] as String
            val display = call.need("type").takeIf { it == "1" || it == "2" } ?: throw Fail(400, "类型错误")
            call.page(myJobs(uid, display).map {
                named(it).pick("id", "jobs_name", "district_cn", "wage_cn", "_audit") +
                    mapOf("addtime" to date(it["addtime"] as Long), "refreshtime" to date(it["refreshtime"] as Long))
            })
        }
        StandIn.route("set_jobs", auth = true) { call ->
            val job = myJob(call, call.need("yid"))
            when (call.need("perform_type")) {
                "delete" -> Store.jobs.remove(job["id"])
                "close" -> job["display"] = "2"
                "display" -> if (job["display"] != "1") {
                    if (jobsLeft(call.me().uid) <= 0) throw Fail(400, "职位发布数已用完，请升级套餐")
                    job["display"] = "1"
                }
                else -> throw Fail(400, "操作类型错误")
            }; null
        }

        StandIn.route("interview_jobs", auth = true) { call ->
            call.page(myJobs(company(call)["uid"] as String, "1").map { it.pick("id", "jobs_name") })
        }
        StandIn.route("interview_save", auth = true) { call ->
            val c = company(call)
            val resumeId = call.need("resume_id")
            val person = Store.resumes.entries.firstOrNull { it.value["id"] == resumeId } ?: throw Fail(400, "简历不存在")
            val job = myJob(call, call.need("jobs_id"))
            val time = call.need("interview_time").toLongOrNull() ?: throw Fail(400, "面试时间不正确")
            if (time <= now()) throw Fail(400, "不能小于当前时间")
            if (interviews.values.any { it["resume_id"] == resumeId && it["company"] == c["uid"] && it["status"] in listOf(1, 2, 5) })
                throw Fail(400, "该人才有进行中的面试")
            val did = Store.newId()
            interviews[did] = mutableMapOf(
                "did" to did, "company" to c["uid"], "person" to person.key, "resume_id" to resumeId,
                "jobs_id" to job["id"], "jobs_name" to job["jobs_name"], "interview_name" to call.need("interview_name"),
                "interview_time" to time.toString(), "interview_time_cn" to date(time, "yyyy-MM-dd HH:mm"),
                "address" to (call.params["address"] ?: c["address"]), "contact" to (call.params["contact"] ?: c["contact"]),
                "telephone" to (call.params["telephone"] ?: c["mobile"]), "notes" to call.params["notes"], "status" to 1
            ); null
        }
        StandIn.route("interview_list", auth = true) { call ->
            val me = call.me()
            val side = if (me.utype == "1") "company" else "person"
            val statuses = when (call.need("type")) {
                "1" -> if (side == "company") listOf(1, 2) else listOf(1, 2, 5)
                "2" -> listOf(3, 4, 6, 7, 8, 9, 10)
                "3" -> listOf(5)
                else -> throw Fail(400, "类型错误")
            }
            call.page(interviews.values.filter { it[side] == me.uid && it["status"] in statuses }
                .sortedByDescending { (it["did"] as String).toInt() }.map { row(it) })
        }
        StandIn.route("interview_info", auth = true) { call -> row(mine(call, call.need("id"))) }
        StandIn.route("set_interview_status", auth = true) { call ->
            val interview = mine(call, call.need("id"))
            val company = call.me().utype == "1"
            val from = interview["status"] as Int
            val to = call.need("status").toIntOrNull()
            val allowed = when (to) {
                2, 3 -> !company && from == 1
                4 -> from == 1 || from == 2
                5 -> company && from == 2
                6, 7, 9 -> company && from == 5
                else -> false
            }
            if (!allowed) throw Fail(400, "面试状态不可变更")
            if (to == 4) interview["cancel_cause"] = call.need("cancel_cause")
            if (to == 4) interview["cancel_other"] = call.params["cancel_other"]
            interview["status"] = to; null
        }
    }

    private fun mine(call: Call, did: String): MutableMap<String, Any?> {
        val me = call.me()
        return interviews[did]?.takeIf { it["company"] == me.uid || it["person"] == me.uid } ?: throw Fail(400, "面试不存在")
    }

    /** An interview as InterviewInfo, with the company's and the person's side filled in. */
    private fun row(interview: Map<String, Any?>): Map<String, Any?> {
        val c = Store.companies[interview["company"]] ?: emptyMap()
        val r = ResumeRoutes.view(Store.resumes[interview["person"]] ?: emptyMap())
        return interview.filterKeys { it != "company" && it != "person" } +
            c.pick("logo", "short_name") + mapOf("company_name" to c["companyname"], "full_name" to r["fullname"]) +
            r.pick("current_cn", "experience_cn", "education_cn", "district_cn", "wage_cn", "photo_img", "intention_jobs")
    }

    /** A job with the names of its chosen ids ("" for none). */
    private fun named(job: Map<String, Any?>): Map<String, Any?> = job + mapOf(
        "category_cn" to HomeRoutes.positionName("${job["topclass"]}.${job["category"]}.${job["subclass"]}"),
        "nature_cn" to HomeRoutes.label("QS_jobs_nature", job["nature"]), "district_cn" to HomeRoutes.regionName(job["district"]),
        "education_cn" to HomeRoutes.label("QS_education", job["education"]), "experience_cn" to HomeRoutes.label("QS_experience", job["experience"])
    ).mapValues { (_, name) -> name ?: "" }

    /** The company with the names of its chosen ids ("" for none). */
    fun namedCompany(c: Map<String, Any?>): Map<String, Any?> = c + mapOf(
        "nature_cn" to HomeRoutes.label("QS_company_type", c["nature"]), "scale_cn" to HomeRoutes.label("QS_scale", c["scale"]),
        "trade_cn" to HomeRoutes.label("QS_trade", c["trade"]), "district_cn" to HomeRoutes.regionName(c["district"]),
        "province_city_cn" to HomeRoutes.regionName(c["province_city"])
    ).mapValues { (key, name) -> name ?: c[key] ?: "" }

    private fun Map<String, Any?>.pick(vararg keys: String) = keys.associateWith { this[it] }
}
