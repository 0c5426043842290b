/*
 * Draws a job-post card message in the chat list for items of type CHAT_TYPE_POST, showing the
 * card's tip text and an optional timestamp.
 */
package com.selrevio.talent.adapter

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.chatTime
import com.selrevio.talent.R
import com.selrevio.talent.entity.message.IContent

/**
 * 职位卡片消息
 */
class PostProvider : BaseItemProvider<IContent>() {
    override val layoutId: Int
        get() = R.layout.item_chat_post

    override val itemViewType: Int
        get() = CHAT_TYPE_POST

    override fun convert(helper: BaseViewHolder, item: IContent) {
        // The time row is hidden unless baseIndex equals "1"; a null s_timest leaves the text
        // null.
        helper.setText(
            R.id.tvMessageTime,
            item.s_timest?.chatTime()
        )
            .setGone(R.id.tvMessageTime, item.baseIndex != "1")
            .setText(R.id.tvPostTips, item.m_contents)
    }
}
