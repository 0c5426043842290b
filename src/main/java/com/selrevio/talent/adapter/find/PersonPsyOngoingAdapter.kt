/*
 * Binds a person's started assessment rows with a title and a start time. The status label and its
 * colour depend only on source, "1" versus any other value. No load-more module is attached, and
 * init sends taps on tv_operate to the child click listener.
 */
package com.selrevio.talent.adapter.find

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.find.PersonPsyList

/**
 * @Description: 个人端 已开启 测评 列表适配器
 */
class PersonPsyOngoingAdapter : BaseQuickAdapter<PersonPsyList, BaseViewHolder>(R.layout.item_person_psy_ongoing) {

    override fun convert(holder: BaseViewHolder, item: PersonPsyList) {
        holder
            .setText(R.id.tv_title,item.psy_title)
            .setText(R.id.tv_status,if(item.source=="1") "主动测试" else "企业邀请")
            .setText(R.id.tv_time,"发起时间："+item.psy_addtime)

        holder.getView<TextView>(R.id.tv_status).setTextColor(context.getColor(if (item.source=="1") R.color.R23 else R.color.BL10))
    }

    init {
        addChildClickViewIds(R.id.tv_operate)
    }
}
