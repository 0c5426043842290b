/*
 * Renders a work-experience node of a resume list under RESUME_EXPERIENCE on a white row: company,
 * position, achievements and a date range.
 */
package com.selrevio.talent.adapter.provider

import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_EXPERIENCE
import com.selrevio.talent.entity.home.ExperienceInfo

//工作经历
class PersonExperienceProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = RESUME_EXPERIENCE

    override val layoutId: Int
        get() = R.layout.item_resume_experience

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // Set before the type check, so any node bound here gets the white background even if
        // nothing else is filled.
        holder.itemView.setBackgroundResource(R.color.white)
        if (item !is ExperienceInfo) return
        holder.setText(R.id.tvCompanyName, item.companyname)
            .setText(R.id.tvPosition, item.jobs)
            .setText(R.id.tvContent, item.achievements)
            .getView<TextView>(R.id.tvTime)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        // todate "1" marks a current job, ending the range with 至今 (to now); any other value, null
        // included, shows both ends, e.g. 2018.3-2021.7.
        if (item.todate == "1")
            holder.setText(R.id.tvTime, "${item.startyear}.${item.startmonth}-至今")
        else
            holder.setText(
                R.id.tvTime,
                "${item.startyear}.${item.startmonth}-${item.endyear}.${item.endmonth}"
            )
    }
}
