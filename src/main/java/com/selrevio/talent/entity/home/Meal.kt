package com.selrevio.talent.entity.home

/**
 * 用户套餐类
 */
data class Meal(
    var endtime_text: String? = null,
    var days: String? = null,
    var setmeal_name: String? = null
)
