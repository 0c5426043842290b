/*
 * Binds each ChooseArr option to a row showing its days, its price through the price_format string
 * and its points, formatted with the activity's getDecimal.
 */
package com.selrevio.talent.ui.member.person

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.member.ChooseArr

class TopResumePayAdapter(private val activity:TopResumePayActivity,@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<ChooseArr, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ChooseArr) {
        holder
            .setText(R.id.tvTitle, "置顶${item.days}天")
            .setText(R.id.tvPrice, activity.getString(R.string.price_format,activity.getDecimal(item.price)))
            .setText(R.id.tvPoints, "${activity.getDecimal(item.points)}积分")
        // The row whose position equals the activity's selected is highlighted, so a tap followed
        // by notifyDataSetChanged moves the highlight.
        holder.itemView.isSelected = holder.layoutPosition==activity.selected
    }
}
