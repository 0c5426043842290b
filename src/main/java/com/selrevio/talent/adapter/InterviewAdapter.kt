/*
 * Binds each interview record to one item_interview row: name, job title, a labelled interview
 * time and a circular avatar.
 */
package com.selrevio.talent.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.InterviewInfo

class InterviewAdapter : BaseQuickAdapter<InterviewInfo, BaseViewHolder>(R.layout.item_interview) {

    override fun convert(holder: BaseViewHolder, item: InterviewInfo) {
        // A null photo is passed as an empty URL, together with the male avatar placeholder.
        holder.setText(R.id.tvName, item.full_name)
            .setText(R.id.tvJobName, item.jobs_name)
            .setText(R.id.tvDate, "面试时间：${item.interview_time_cn}")
            .getView<ImageView>(R.id.ivAvatar).loadCircleImage(
                url = item.photo_img ?: "",
                placeholder = R.mipmap.avatar_male
            )
    }
}
