/*
 * Binds started company assessment records with the same fields as the completed list, but never
 * shows the end time or the view-result link. LoadMoreModule adds paged loading. convert sets the
 * text and colours, then setIsVisible hides the rows whose data is empty or does not apply to the
 * status. init sends taps on tv_operate to the child click listener.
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
 * @Description: 企业端 已开启 测评 列表适配器
 */
class CompanyPsyOngoingAdapter : BaseQuickAdapter<CompanyPsyList, BaseViewHolder>(R.layout.item_company_psy_ongoing), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: CompanyPsyList) {
        holder
            .setText(R.id.tv_title,item.psy_title)
            .setText(R.id.tv_status,if (item.status=="0") "邀请中" else if (item.status=="1") "测评中" else "已结束")
            .setText(R.id.tv_time,"发起时间："+item.addtime)
            .setText(R.id.tv_start,"开始时间："+item.psy_addtime)
            .setText(R.id.tvResult,"测评结果："+item.result?.name)
            .setText(R.id.tvInvitedPeople,"受邀人："+item.fullname)
            .setText(R.id.tv_id,"(编号："+item.invite_code +")")
            .setText(R.id.tvEnterChannel,"进入渠道："+(if(item.source=="1") "扫码" else if(item.source=="2") "链接" else "IM"))

        holder.getView<TextView>(R.id.tv_status).setTextColor( if (item.status=="0") context.getColor(R.color.BL10) else if (item.status=="1") context.getColor(R.color.R23) else context.getColor(R.color.GR07))

        holder.getView<View>(R.id.tvViewResult).visibility = View.GONE
        // The operate button shows for every status except "1".
        holder.getView<View>(R.id.tv_operate).visibility = if (item.status=="1") View.GONE else View.VISIBLE
        holder.getView<View>(R.id.tv_end).visibility = View.GONE
        setIsVisible(holder,item)
    }

    /**
     * Each branch sets VISIBLE or GONE explicitly, so a recycled row never keeps the state of
     * another record. Start time and result hide when their text is null or empty. The dash line,
     * invitee and channel show when status is "1" or source is "3". For example, status "0" with
     * source "1" hides them, and status "0" with source "3" shows them.
     */
    private fun setIsVisible(holder: BaseViewHolder, item: CompanyPsyList) {
        holder.getView<View>(R.id.tv_start).visibility = if (item.psy_addtime.isNullOrEmpty()) { View.GONE } else { View.VISIBLE }
        holder.getView<View>(R.id.tvResult).visibility = if (item.result?.name.isNullOrEmpty()) { View.GONE } else { View.VISIBLE }
        if (item.status == "1" || item.source=="3"){
            holder.getView<View>(R.id.dashView).visibility = View.VISIBLE
            holder.getView<View>(R.id.tvInvitedPeople).visibility = View.VISIBLE
            holder.getView<View>(R.id.tvEnterChannel).visibility = View.VISIBLE
        }else{
            holder.getView<View>(R.id.dashView).visibility = View.GONE
            holder.getView<View>(R.id.tvInvitedPeople).visibility = View.GONE
            holder.getView<View>(R.id.tvEnterChannel).visibility = View.GONE
        }
    }

    init {
        addChildClickViewIds(R.id.tv_operate)
    }

}
