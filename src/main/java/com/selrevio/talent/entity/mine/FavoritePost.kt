/*
 * Holds one favorite job post record; data class equality and copy cover all fifteen properties.
 */
package com.selrevio.talent.entity.mine

/**
 * Text fields default to null; delete alone is a non-null Int defaulting to 0, so it is never null
 * even when omitted.
 */
data class FavoritePost(val jobs_id: String? = null,
                        val jobs_name: String? = null,
                        val companyname: String? = null,
                        val short_name: String? = null,
                        val wage_cn: String? = null,
                        val scale_cn: String? = null,
                        val nature_cn: String? = null,
                        val trade_cn: String? = null,
                        val refreshtime_cn: String? = null,
                        val district_cn: String? = null,
                        val education_cn: String? = null,
                        val experience_cn: String? = null,
                        val addtime_cn: String? = null,
                        val logo: String? = null,
                        val delete: Int = 0
)
