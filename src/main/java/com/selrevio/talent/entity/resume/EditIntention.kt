/*
 * Holds nullable, mutable string fields for editing a job intention, most of them paired as a
 * value beside a matching _cn field, such as trade and trade_cn.
 */
package com.selrevio.talent.entity.resume

data class EditIntention(
        var pid: String? = null,
        var district: String? = null,
        var district_cn: String? = null,
        var intention_jobs_id: String? = null,
        var intention_jobs: String? = null,
        var trade: String? = null,
        var trade_cn: String? = null,
        var nature: String? = null,
        var nature_cn: String? = null,
        var current: String? = null,
        var current_cn: String? = null,
        var wage: String? = null,
        var wage_cn: String? = null,
)
