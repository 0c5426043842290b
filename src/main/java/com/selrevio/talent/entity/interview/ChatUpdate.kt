package com.selrevio.talent.entity.interview

/**
 *  聊天更新
 */
data class ChatUpdate(
    var to_uid: String? = null,
    var jid: String = ""
)
