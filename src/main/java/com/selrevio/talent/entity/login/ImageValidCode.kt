package com.selrevio.talent.entity.login

/**
 *  图形验证码
 */
data class ImageValidCode(
        var content: String? = null,
        var code: String? = null
)
