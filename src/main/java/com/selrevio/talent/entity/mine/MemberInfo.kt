/*
 * Groups member counts, kept as strings, and the last communication time with an optional nested
 * SetMeal.
 */
package com.selrevio.talent.entity.mine

data class MemberInfo(
    /** 剩余职位数量 */
    val jobs_num: String? = null,
    /** 剩余短信数量 */
    val sms_num: String? = null,
    /** 已查看简历数量 */
    val download_resume_num: String? = null,
    /** 最后沟通时间 */
    val last_communication_times: String? = null,
    val my_meal: SetMeal? = null,
)
