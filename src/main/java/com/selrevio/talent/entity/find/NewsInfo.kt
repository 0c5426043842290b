/*
 * Holds one news entry for a multi-type list, and every field may be null.
 */
package com.selrevio.talent.entity.find

import com.chad.library.adapter.base.entity.MultiItemEntity

data class NewsInfo(
    val type_name: String?  = null,
    val title: String?  = null,
    val content_no_tags: String? = null,
    val small_img: String?  = null,
    val url: String?  = null,
    var type: Int?  = null):MultiItemEntity {
    /**
     * A null type falls back to item type 1.
     */
    override val itemType get() = type?:1
}
