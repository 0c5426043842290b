package com.selrevio.talent.entity.message

import java.io.Serializable

/**
 * 消息附加字段
 */

data class Extras(
    val cmd: String? = null,
    val uid : String? = null,
    val id  : String? = null
) : Serializable
