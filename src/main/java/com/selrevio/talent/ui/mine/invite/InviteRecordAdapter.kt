/*
 * Binds each InviteRecordInfo to a row showing the invitee's mobile, the creation date and the
 * resume status; LoadMoreModule provides the loadMoreModule the activity uses for paging.
 */
package com.selrevio.talent.ui.mine.invite

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.InviteRecordInfo

class InviteRecordAdapter(layoutResId: Int) : BaseQuickAdapter<InviteRecordInfo, BaseViewHolder>(layoutResId),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: InviteRecordInfo) {
        holder.setText(R.id.tvInvitee, item.mobile)
            .setText(R.id.tvDate, item.create_date)
            .setText(R.id.tvStatus, if (item.have_resume == "1") "已填写简历" else "未填写简历")
    }

}
