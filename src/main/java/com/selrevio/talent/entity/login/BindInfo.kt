package com.selrevio.talent.entity.login

import java.io.Serializable

/**
 *  微信授权返回数据
 */
data class BindInfo(
        val openid: String? = null,
        val nickname: String? = null,
        val sex: String? = null,
        val language: String? = null,
        val city: String? = null,
        val province: String? = null,
        val country: String? = null,
        val headimgurl: String? = null,
        val unionid: String? = null
): Serializable
