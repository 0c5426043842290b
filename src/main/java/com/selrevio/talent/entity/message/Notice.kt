/*
 * Holds one notice record whose fields are all optional strings plus a nested OrderInfo, and it is
 * serializable so instances can be written with Java object serialization.
 */
package com.selrevio.talent.entity.message

import com.selrevio.talent.entity.order.OrderInfo
import java.io.Serializable

/**
 * Only is_read is a var, so the read state can change on an existing instance, and a non-null
 * order_info must itself be serializable when written.
 */
data class Notice(
        val id: String? = null,
        val content: String? = null,
        var is_read: String? = null,
        val msgmode: String? = null,
        val msgtouid: String? = null,
        val addtime: String? = null,
        val msgfrom: String? = null,
        val content_no_tags: String? = null,
        val addtime_text: String? = null,
        val order_info: OrderInfo? = null,
        val jump_type: String? = null,
        val jump_id: String? = null,
        val has_order: String? = null,
        val uid: String? = null
) : Serializable
