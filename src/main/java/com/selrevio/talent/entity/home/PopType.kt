package com.selrevio.talent.entity.home

/**
 * 用户身份类
 */
data class PopType(
    var type: String? = null,
    var meal: Meal? = null
)
