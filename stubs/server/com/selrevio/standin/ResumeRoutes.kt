// Part of the server stand-in: a person's resume and its sections (my_resume, add_resume, the edit_*
// calls, group data, photos, attachment, uploads) and the option lists its screens pick from.
package com.selrevio.standin

import java.util.concurrent.ConcurrentHashMap

object ResumeRoutes {

    /** The option lists (classify cat=QS_*): id to name. */
    val options: Map<String, Map<String, String>> = mapOf(
        "QS_display_name" to listOf("公开", "隐藏"),
        "QS_sex" to listOf("男", "女"),
        "QS_education" to listOf("初中", "高中", "大专", "本科", "硕士", "博士"),
        "QS_marriage_status" to listOf("未婚", "已婚", "保密"),
        "QS_experience" to listOf("无经验", "1年以下", "1-3年", "3-5年", "5-10年", "10年以上"),
        "QS_current" to listOf("离职-随时到岗", "在职-月内到岗", "在职-考虑机会", "在职-暂不考虑"),
        "QS_jobs_nature" to listOf("全职", "兼职", "实习"),
        "QS_trade" to listOf("互联网", "制造业", "教育", "金融"),
        "QS_wage" to listOf("3千以下", "3-5千", "5-8千", "8千-1万", "1万以上"),
        "QS_language" to listOf("英语", "日语", "德语", "法语"),
        "QS_language_level" to listOf("一般", "良好", "熟练", "精通"),
        "QS_feedback_type" to listOf("建议", "意见", "求助", "投诉"),
    ).mapValues { (_, names) -> names.mapIndexed { i, n -> "${i + 1}" to n }.toMap() }

    /** The tags a person picks from (tag_list). */
    val tags = listOf("沟通能力强", "执行力强", "学习能力强", "有责任心", "抗压能力强", "团队合作", "细心").mapIndexed { i, n -> "${i + 1}" to n }.toMap()

    /** Uploaded files by path: the bytes the app sent. */
    val uploads = ConcurrentHashMap<String, ByteArray>()

    private val sections = mapOf(
        "work" to "work_list", "project" to "project_list", "education" to "education_list",
        "training" to "training_list", "credent" to "credent_list", "language" to "language_list"
    )

    /** Form fields that hold an option id, with the list naming them. */
    private val named = mapOf(
        "sex" to "QS_sex", "education" to "QS_education", "experience" to "QS_experience", "marriage" to "QS_marriage_status",
        "current" to "QS_current", "nature" to "QS_jobs_nature", "trade" to "QS_trade", "wage" to "QS_wage",
        "language" to "QS_language", "level" to "QS_language_level", "display" to "QS_display_name"
    )

    fun reset() = uploads.clear()

    /** The resume a person gets on creating it (add_resume); also used by tests as the stored state. */
    fun create(account: Account, fields: Map<String, String>): MutableMap<String, Any?> {
        val resume = Store.resumes.getOrPut(account.uid) {
            mutableMapOf<String, Any?>("id" to Store.newId(), "uid" to account.uid, "is_edit" to "0", "addtime" to now())
                .also { r -> sections.values.forEach { r[it] = ArrayList<MutableMap<String, Any?>>() } }
        }
        fill(resume, fields)
        account.isCreate = "1"
        return resume
    }

    fun install() {
        StandIn.route("tag_list") { tags }
        StandIn.route("my_resume", auth = true) { call -> view(Store.resumes[call.me().uid] ?: throw Fail(400, "请先创建简历")) }
        StandIn.route("add_resume", auth = true) { call ->
            val me = call.me()
            if (me.utype != "2") throw Fail(400, "仅个人用户可创建简历")
            listOf("fullname", "intention_jobs_id", "district", "wage", "education", "experience", "current", "nature").forEach { call.need(it) }
            create(me, call.params); null
        }
        StandIn.route("first_edit", auth = true) { call -> own(call)["is_edit"] = "1"; null }
        StandIn.route("edit_basic_info", auth = true) { call ->
            listOf("fullname", "sex", "birthdate", "education", "experience").forEach { call.need(it) }
            fill(own(call), call.params); null
        }
        StandIn.route("edit_intention", auth = true) { call ->
            listOf("district", "intention_jobs_id", "nature", "current", "wage").forEach { call.need(it) }
            fill(own(call), call.params); null
        }
        StandIn.route("edit_specialty", auth = true) { call -> call.need("specialty"); fill(own(call), call.params); null }
        StandIn.route("edit_tag", auth = true) { call ->
            val ids = call.need("tag").split(",").filter { it.isNotEmpty() }
            if (ids.size > 5) throw Fail(400, "最多选择5个标签")
            if (ids.any { it !in tags }) throw Fail(400, "标签不存在")
            fill(own(call), mapOf("tag" to ids.joinToString(","))); null
        }
        mapOf(
            "edit_work" to ("work" to listOf("companyname", "jobs", "startyear", "startmonth", "achievements")),
            "edit_project" to ("project" to listOf("projectname", "role", "startyear", "startmonth", "description")),
            "edit_education" to ("education" to listOf("school", "education", "startyear", "startmonth")),
            "edit_training" to ("training" to listOf("agency", "course", "startyear", "startmonth", "description")),
            "edit_credent" to ("credent" to listOf("name", "year", "month")),
            "edit_language" to ("language" to listOf("language", "level")),
        ).forEach { (path, section) ->
            StandIn.route(path, auth = true) { call ->
                section.second.forEach { call.need(it) }
                val list = list(own(call), section.first)
                val id = call.params["id"].orEmpty()
                val entry = if (id.isEmpty()) mutableMapOf<String, Any?>("id" to Store.newId()).also { list.add(it) }
                else list.firstOrNull { it["id"] == id } ?: throw Fail(400, "记录不存在")
                if (call.params["todate"] == "1") { entry.remove("endyear"); entry.remove("endmonth") }
                else if (section.first != "credent" && section.first != "language") { call.need("endyear"); call.need("endmonth"); entry["todate"] = "0" }
                fill(entry, call.params - "pid" - "id"); null
            }
        }
        StandIn.route("get_group_data", auth = true) { call ->
            list(own(call), call.need("type")).firstOrNull { it["id"] == call.need("id") } ?: throw Fail(400, "记录不存在")
        }
        StandIn.route("del_group_data", auth = true) { call ->
            if (!list(own(call), call.need("type")).removeIf { it["id"] == call.need("id") }) throw Fail(400, "记录不存在")
            null
        }
        StandIn.route("upload_image", auth = true) { call ->
            val file = call.files.firstOrNull() ?: throw Fail(400, "请选择文件")
            val type = call.need("type")
            val ext = file.name.substringAfterLast('.', "jpg").lowercase()
            if (type != "word_resume" && ext !in listOf("jpg", "jpeg", "png", "gif", "webp")) throw Fail(400, "文件格式不正确")
            val path = "uploads/$type/${Store.newId()}.$ext"
            uploads[path] = file.bytes
            mapOf("name" to file.name.substringAfterLast('/'), "path" to path, "url" to StandIn.apiUrl + path, "file_type" to ext)
        }
        StandIn.route("save_resume_img", auth = true) { call ->
            val resume = own(call, "resume_id")
            @Suppress("UNCHECKED_CAST")
            val images = resume.getOrPut("resume_img") { ArrayList<MutableMap<String, Any?>>() } as MutableList<MutableMap<String, Any?>>
            if (images.size >= 6) throw Fail(400, "最多上传6张照片")
            val path = call.need("img")
            if (!uploads.containsKey(path)) throw Fail(400, "图片不存在")
            mutableMapOf<String, Any?>("id" to Store.newId(), "resume_id" to resume["id"], "img" to StandIn.apiUrl + path, "addtime" to now())
                .also { images.add(it) }
        }
        StandIn.route("del_resume_img", auth = true) { call ->
            @Suppress("UNCHECKED_CAST")
            val images = own(call, "resume_id")["resume_img"] as? MutableList<MutableMap<String, Any?>>
            if (images?.removeIf { it["id"] == call.need("id") } != true) throw Fail(400, "照片不存在")
            null
        }
        StandIn.route("save_word_resume", auth = true) { call ->
            val path = call.need("word_resume")
            if (!uploads.containsKey(path)) throw Fail(400, "文件不存在")
            fill(own(call), mapOf("word_resume" to path, "word_resume_title" to call.need("word_resume_title"),
                "word_resume_type" to path.substringAfterLast('.'), "word_resume_addtime" to now().toString()))
            null
        }
        StandIn.route("del_word_resume", auth = true) { call ->
            val resume = own(call)
            if (resume["word_resume"] == null) throw Fail(400, "没有附件简历")
            listOf("word_resume", "word_resume_title", "word_resume_type", "word_resume_addtime").forEach { resume.remove(it) }
            null
        }
    }

    /** The caller's resume, which the pid sent must name. */
    private fun own(call: Call, key: String = "pid"): MutableMap<String, Any?> {
        val resume = Store.resumes[call.me().uid]
        if (resume == null || resume["id"] != call.need(key)) throw Fail(400, "简历不存在")
        return resume
    }

    @Suppress("UNCHECKED_CAST")
    private fun list(resume: MutableMap<String, Any?>, type: String) =
        resume[sections[type] ?: throw Fail(400, "类型错误")] as MutableList<MutableMap<String, Any?>>

    /** Stores the fields, with the name of each option id beside it as <key>_cn. */
    private fun fill(record: MutableMap<String, Any?>, fields: Map<String, String>) {
        fields.forEach { (k, v) ->
            record[k] = if (k == "photo_img") v.removePrefix(StandIn.apiUrl) else v
            named[k]?.let { cat -> record[k + "_cn"] = options[cat]?.get(v) }
        }
    }

    /** The names of the chosen tags and trade ("" for none) and the age from the birth year. */
    fun derived(resume: Map<String, Any?>): Map<String, Any?> {
        val tagIds = (resume["tag"] as? String)?.split(",")?.filter { it.isNotEmpty() }.orEmpty()
        val birth = (resume["birthdate"] as? String)?.toIntOrNull()
        return mapOf("tag_cn" to tagIds.mapNotNull { tags[it] }, "trade_cn" to (resume["trade_cn"] ?: ""),
            "age" to (birth?.let { "${java.time.Year.now().value - it}" } ?: ""))
    }

    /** The resume as the app reads it: stored fields plus what follows from them. */
    fun view(resume: Map<String, Any?>): Map<String, Any?> {
        val parts = listOf("fullname", "intention_jobs_id", "specialty", "work_list", "education_list", "project_list", "tag", "photo_img")
        val done = parts.count { val v = resume[it]; v != null && v != "" && (v !is List<*> || v.isNotEmpty()) }
        return resume + derived(resume) + mapOf(
            "intention_jobs" to HomeRoutes.positionName(resume["intention_jobs_id"]), "district_cn" to HomeRoutes.regionName(resume["district"]),
            "photo_img" to resume["photo_img"]?.let { StandIn.apiUrl + it },
            "avatars" to resume["photo_img"]?.let { StandIn.apiUrl + it },
            "complete_percent" to "${done * 100 / parts.size}",
        )
    }
}
