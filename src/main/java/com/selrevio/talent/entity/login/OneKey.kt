package com.selrevio.talent.entity.login

import java.io.Serializable

/**
 *  一键登录详细数据
 */
data class OneKey(
        val carrierFailedResultData: String? = null,
        val code: String? = null,
        val msg: String? = null,
        val requestCode: String? = null,
        val requestId: String? = null,
        val token: String? = null,
        val vendorName: String? = null
) :Serializable
