/*
 * Holds one favorite talent record as an immutable value of eleven nullable text fields.
 */
package com.selrevio.talent.entity.mine

/**
 * Each parameter defaults to null, so callers must handle absent values.
 */
data class FavoriteTalent(
        val resume_id: String? = null,
        val fullname: String? = null,
        val photo_img: String? = null,
        val current_cn: String? = null,
        val experience_cn: String? = null,
        val education_cn: String? = null,
        val wage_cn: String? = null,
        val district_cn: String? = null,
        val intention_jobs: String? = null,
        val favorites_addtime: String? = null,
        val sex: String? = null
)
