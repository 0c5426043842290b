/*
 * Holds one job entry with its company details and an apply_addtime_cn text, all stored as
 * nullable strings.
 */
package com.selrevio.talent.entity.mine

/**
 * Every field defaults to null, so any may be omitted, and equality and copy cover all ten.
 */
data class DeliveryInfo(
        val jobs_id: String? = null,
        val jobs_name: String? = null,
        val wage_cn: String? = null,
        val logo: String? = null,
        val short_name: String? = null,
        val companyname: String? = null,
        val trade_cn: String? = null,
        val nature_cn: String? = null,
        val scale_cn: String? = null,
        val apply_addtime_cn: String? = null
) {

}
