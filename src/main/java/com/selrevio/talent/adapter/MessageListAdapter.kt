/*
 * Binds one chat summary per row: the peer's name, the job (with the company short name in front
 * unless the role is "1"), the last message's time and text, an unread badge and an avatar chosen
 * by role.
 */
package com.selrevio.talent.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.message.IMessageInfo

/**
 * 聊天列表（消息页、聊天搜索）
 */
class MessageListAdapter : BaseQuickAdapter<IMessageInfo, BaseViewHolder>(R.layout.item_message_list) {

    override fun convert(holder: BaseViewHolder, item: IMessageInfo) {
        holder.setText(R.id.tv_name, item.to_name)
            .setText(R.id.tv_job_name, if (Constant.userType == "1") item.jobInfo?.jobs_name else "${item.companyInfo?.short_name}·${item.jobInfo?.jobs_name}")
            .setText(R.id.tv_time, TimeUtils.millis2String(item.s_timest / 1000000, "MM-dd HH:mm"))
            .setText(R.id.tv_content, item.m_contents)
            .setGone(R.id.tv_tips_msg, item.unReadCount == 0)
            .setText(R.id.tv_tips_msg, if (item.unReadCount > 99) "99+" else item.unReadCount.toString())
            .getView<ImageView>(R.id.iv_head).run {
                // Role "1" loads the resume photo with a placeholder chosen by sex; other roles
                // load the company logo. Nothing is loaded when the photo or logo is null.
                if (Constant.userType == "1") {
                    item.resumeInfo?.let {
                        it.photosrc?.apply {
                            this@run.loadCircleImage(this, placeholder = if (it.sex == "1") R.mipmap.avatar_male else R.mipmap.avatar_female)
                        }
                    }

                } else {
                    item.companyInfo?.let {
                        it.logo?.apply {
                            this@run.loadCircleImage(this, placeholder = R.mipmap.avatar_company)
                        }
                    }
                }
            }
    }
}
