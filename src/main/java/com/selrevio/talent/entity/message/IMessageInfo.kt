/*
 * Describes one conversation with another user: that user's id, name and avatar, the last chat
 * time, the related job, resume and company records, and the current and past post statuses. Gson
 * reads each of the three nested records from either its lowercase or its camelCase JSON key.
 */
package com.selrevio.talent.entity.message

import com.google.gson.annotations.SerializedName
import com.selrevio.talent.entity.home.CompanyInfo
import com.selrevio.talent.entity.home.JobInfo
import com.selrevio.talent.entity.home.ResumeInfo

/**
 * Only m_contents, unReadCount, s_timest and psy_base_url are var, so only these can be reassigned
 * after construction; they default to an empty string or zero instead of null.
 */
data class IMessageInfo(
    val last_chattime: String? = null,
    val to_uid: String? = null,
    val to_name: String? = null,
    val job_id: String? = null,
    val has_chated: String? = null,
    val to_avatar: String? = null,
    @SerializedName(value = "resumeinfo", alternate = ["resumeInfo"]) val resumeInfo: ResumeInfo? = null,
    @SerializedName(value = "companyinfo", alternate = ["companyInfo"]) val companyInfo: CompanyInfo? = null,
    @SerializedName(value = "jobinfo", alternate = ["jobInfo"]) val jobInfo: JobInfo? = null,

    val cur_status: PostStatus? = null,
    val status_list: List<PostStatus>? = null,

    var m_contents: String = "",
    var unReadCount: Int = 0,
    val addtime_text2: String? = null,
    var s_timest: Long = 0,
    var psy_base_url:String = ""
)
