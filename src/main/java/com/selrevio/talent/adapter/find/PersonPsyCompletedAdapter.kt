/*
 * Binds a person's completed assessment rows with title, start and finish times and result. The
 * status label and colour depend on source: "1" gets one label and R23, and any other value gets
 * the other label and BL10. init sends taps on tv_operate to the child click listener.
 */
package com.selrevio.talent.adapter.find

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.find.PersonPsyList

/**
 * @Description: 个人端 已完成 测评 列表适配器
 */
class PersonPsyCompletedAdapter : BaseQuickAdapter<PersonPsyList, BaseViewHolder>(R.layout.item_person_psy_completed) {

    override fun convert(holder: BaseViewHolder, item: PersonPsyList) {
        holder.getView<TextView>(R.id.tv_status).setTextColor(context.getColor(if (item.source=="1") R.color.R23 else R.color.BL10))

        holder
            .setText(R.id.tv_title,item.psy_title)
            .setText(R.id.tv_status,if(item.source=="1") "主动测试" else "企业邀请")
            .setText(R.id.tv_start,"开始时间："+item.psy_addtime)
            .setText(R.id.tv_end,"完成时间："+item.psy_endtime)
            .setText(R.id.tvResult,"测评结果："+item.result?.name)
    }

    init {
        addChildClickViewIds(R.id.tv_operate)
    }
}
