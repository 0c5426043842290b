package com.selrevio.talent.entity.message

import org.litepal.crud.LitePalSupport

/**
 * 聊天实体对象
 */

data class IContent(
    var table_id: String? = null,
    val from_uid: String? = null,
    val to_uid: String? = null,
    val is_group: String = "0",
    var agent: String? = null,
    val group_id: String = "0",
    val c_timest: Long? = null,
    var s_timest: Long? = null,
    var r_time: Long? = null,
    val m_type: Int = 1,
    val at_who: String = "0",
    var m_length: String? = null,
    val m_media_name: String? = null,
    val m_media_path: String? = null,
    var m_contents: String = "",
    var baseIndex: String? = "0",
    var is_read: String = "0",
    var is_send: String = "0",
    var jump_link: String = "",
    var m_title: String = ""
) : LitePalSupport()
