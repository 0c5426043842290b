package com.selrevio.talent.entity.interview

/**
 *  创建面试
 */
data class InterviewSave(
    var jobs_id: String? = null,
    var interview_name: String? = null,
    var interview_time: String? = null,
    var address: String? = null,
    var contact: String? = null,
    var telephone: String? = null,
    var resume_id: String? = null,
    var notes: String? = null,
    var sms_notice: String? = null
)
