/*
 * WeChat state nested in UserInfo, serializable together with it.
 */
package com.selrevio.talent.entity.login

import java.io.Serializable

/**
 * Int flags default to 0; other fields default to null.
 */
data class WeChatInfo(
    val is_focus:Int=0,
    val app_is_bind:String?=null,
    val bind_info: BindInfo?=null,
    val wechat_notice:Int=0
): Serializable
