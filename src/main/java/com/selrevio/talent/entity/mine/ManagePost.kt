/*
 * Describes one job post; all seven fields are nullable strings that default to null.
 */
package com.selrevio.talent.entity.mine

data class ManagePost(
    val id: String? = null,
    val jobs_name: String? = null,
    val district_cn: String? = null,
    val addtime: String? = null,
    val refreshtime: String? = null,
    val wage_cn: String? = null,
    val _audit: String? = null
)
