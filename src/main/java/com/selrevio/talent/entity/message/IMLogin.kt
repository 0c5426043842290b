package com.selrevio.talent.entity.message

/**
 * IM 登录
 */

data class IMLogin(
    val event_id: String? = null,
    val from_uid: String? = null,
    val agent: String = "app",
    val token: String? = null
)
