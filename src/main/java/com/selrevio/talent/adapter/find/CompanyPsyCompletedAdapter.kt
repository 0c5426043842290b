/*
 * Binds each completed company assessment record into the layout it shares with
 * CompanyPsyOngoingAdapter, filling title, status, times, result, invitee, code and entry channel.
 * LoadMoreModule adds paged loading, and init sends taps on the view-result link to the adapter's
 * child click listener.
 */
package com.selrevio.talent.adapter.find

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.find.CompanyPsyList

/**
 * @Description: CompanyPsyCompletedAdapter
 */
class CompanyPsyCompletedAdapter : BaseQuickAdapter<CompanyPsyList, BaseViewHolder>(R.layout.item_company_psy_ongoing), LoadMoreModule{

    /**
     * Status "0", "1" and any other value each pick their own label, and the same three cases pick
     * the text colour. Source "1", "2" and anything else each pick a channel label.
     */
    override fun convert(holder: BaseViewHolder, item: CompanyPsyList) {
        holder
            .setText(R.id.tv_title,item.psy_title)
            .setText(R.id.tv_status,if (item.status=="0") "邀请中" else if (item.status=="1") "测评中" else "已结束")
            .setText(R.id.tv_time,"发起时间："+item.addtime)
            .setText(R.id.tv_start,"开始时间："+item.psy_addtime)
            .setText(R.id.tv_end,"完成时间："+item.psy_endtime)
            .setText(R.id.tvResult,"测评结果："+item.result?.name)
            .setText(R.id.tvInvitedPeople,"受邀人："+item.fullname)
            .setText(R.id.tv_id,"(编号："+item.invite_code +")")
            .setText(R.id.tvEnterChannel,"进入渠道："+(if(item.source=="1") "扫码" else if(item.source=="2") "链接" else "IM"))

        holder.getView<TextView>(R.id.tv_status).setTextColor( if (item.status=="0") context.getColor(R.color.BL10) else if (item.status=="1") context.getColor(R.color.R23) else context.getColor(R.color.GR07))

        // Rows are recycled, so visibility is set on every bind. setGone runs last and overrides
        // the line before it, leaving tv_operate shown only when status is "1".
        holder.getView<View>(R.id.tvViewResult).visibility = View.VISIBLE
        holder.getView<View>(R.id.tv_operate).visibility = View.GONE
        holder.setGone(R.id.tv_operate,item.status!="1")
    }

    init {
        addChildClickViewIds(R.id.tvViewResult)
    }
}
