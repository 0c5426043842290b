package com.selrevio.talent.entity.message

/**
 * 文字消息属性
 */

data class ContentInfo(
    val jid: String? = null,
    val txt: String? = null
)
