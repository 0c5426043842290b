package com.selrevio.talent.entity.login

/**
 *  登录返回数据
 */
data class Token(
    val token: String? = null,
    val refresh_token: String? = null
)
