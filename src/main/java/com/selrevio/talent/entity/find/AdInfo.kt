/*
 * Holds one advertisement entry as an immutable value. Every field is nullable and defaults to
 * null except jump_type, which is a non-null Int defaulting to 1.
 */
package com.selrevio.talent.entity.find

data class AdInfo(
    val id: String? = null,
    val title: String? = null,      // 标题
    val content: String? = null,      // 内容
    val url: String? = null,
    val uid: String? = null,
    val company_id: String? = null,     // cid
    val company_name: String? = null,// 企业名称
    val job_id: String? = null,
    val job_name: String? = null,   // jobName
    val jump_type: Int = 1,
    val short_title: String? = null // 短标题
)
