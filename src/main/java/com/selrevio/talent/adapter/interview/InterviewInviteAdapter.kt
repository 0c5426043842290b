/*
 * Binds interview invitation records to list rows: job, place, time, contact with phone, remark,
 * company short name, a circular logo and a status label. The numeric status code drives both the
 * label text, through getStatus, and its background, chosen in convert, so a new code needs a case
 * in both places. LoadMoreModule lets the list page in further rows.
 */
package com.selrevio.talent.adapter.interview

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.InterviewInfo

//面试邀请
class InterviewInviteAdapter : BaseQuickAdapter<InterviewInfo, BaseViewHolder>(
    R.layout.item_interview_invite
), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: InterviewInfo) {
        holder.setText(R.id.tvJobName, item.jobs_name)
            .setText(R.id.tvAddress, item.address)
            .setText(R.id.tvTime, item.interview_time_cn)
            .setText(R.id.tvContacts, "${item.contact}  ${item.telephone}")
            .setText(R.id.tvRemark, "备注 ${item.notes}")
            .setText(R.id.tvInstName, item.short_name)
            .setText(R.id.tvStatus, getStatus(item.status))
        holder.getView<ImageView>(R.id.ivLogo).loadCircleImage(
            item.logo ?: "",
            R.mipmap.avatar_company
        )

        val tvStatus = holder.getView<TextView>(R.id.tvStatus)
        // Refused, cancelled, unsuitable, not interested and expired (3, 4, 7, 8, 10) use
        // selector_btn; passed and next round (6, 9) use green; 1, 2, 5 and any unknown code fall
        // to blue.
        val bg = when (item.status) {
            3, 4, 7, 8, 10 -> ContextCompat.getDrawable(context, R.drawable.selector_btn)
            6, 9 -> ContextCompat.getDrawable(context, R.drawable.selector_btn_green)
            else -> ContextCompat.getDrawable(context, R.drawable.selector_btn_blue)
        }

        tvStatus.background = bg
    }
}

/**
 * Codes outside 1–10 give an empty label, which still gets the blue background.
 */
internal fun getStatus(type: Int) = when (type) {
    1 -> "待人才确认"
    2 -> "待面试"
    3 -> "拒绝面试"
    4 -> "取消面试"
    5 -> "面试结果待确认"
    6 -> "面试通过"
    7 -> "面试不合适"
    8 -> "不感兴趣"
    9 -> "进入下一轮面试"
    10 -> "已过期"
    else -> ""
}
