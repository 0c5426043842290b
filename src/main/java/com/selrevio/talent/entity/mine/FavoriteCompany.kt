/*
 * Holds one favorite company record as an immutable value with nullable text fields.
 */
package com.selrevio.talent.entity.mine

/**
 * All parameters default to null, allowing a no-argument constructor.
 */
data class FavoriteCompany(
        val id: String? = null,
        val companyname: String? = null,
        val scale_cn: String? = null,
        val nature_cn: String? = null,
        val trade_cn: String? = null,
        val refreshtime_cn: String? = null,
        val jobs_count: String? = null,
        val addtime_cn: String? = null,
        val logo: String? = null
)
