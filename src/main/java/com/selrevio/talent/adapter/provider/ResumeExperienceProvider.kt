/*
 * Renders one work-experience entry (company, post, achievements, date range) into
 * item_resume_experience for rows of view type RESUME_EXPERIENCE.
 */
package com.selrevio.talent.adapter.provider

import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_EXPERIENCE
import com.selrevio.talent.entity.home.ExperienceInfo

class ResumeExperienceProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_EXPERIENCE
    override val layoutId: Int
        get() = R.layout.item_resume_experience

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        val bean = item as? ExperienceInfo ?: return
        holder.setText(R.id.tvCompany, bean.companyname)
            .setText(R.id.tvPost, bean.jobs)
            .setText(R.id.tvContent, bean.achievements)
        // The three text views are capped at two lines on every bind, after their text is set; a
        // non-ExperienceInfo item returns before this and keeps its earlier limits.
        holder.getView<TextView>(R.id.tvContent).maxLines = 2
        holder.getView<TextView>(R.id.tvCompany).maxLines = 2
        holder.getView<TextView>(R.id.tvPost).maxLines = 2
        // A todate of "1" ends the range with the fixed label, e.g. "2018.7-至今". Otherwise endyear
        // and endmonth close it, e.g. "2018.7-2022.1".
        if (bean.todate == "1") {
            holder.setText(R.id.tvTime, bean.startyear + "." + bean.startmonth + "-" + "至今")
        } else {
            holder.setText(R.id.tvTime, bean.startyear + "." + bean.startmonth + "-" + bean.endyear + "." + bean.endmonth)
        }
    }

}
