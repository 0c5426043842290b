/*
 * Renders an education node of a resume list under RESUME_EDUCATION on a white row: school, degree
 * joined to speciality with a middle dot, and a date range.
 */
package com.selrevio.talent.adapter.provider

import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_EDUCATION
import com.selrevio.talent.entity.home.EducationInfo

//教育经历
class PersonEducationProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = RESUME_EDUCATION

    override val layoutId: Int
        get() = R.layout.item_resume_education

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // Set before the type check, so any node bound here gets the white background even if
        // nothing else is filled.
        holder.itemView.setBackgroundResource(R.color.white)
        if (item !is EducationInfo) return
        holder.setText(R.id.tvSchoolName, item.school)
            .setText(R.id.tvDegree, "${item.education_cn}·${item.speciality}")
            .getView<TextView>(R.id.tvTime)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        // todate "1" marks an ongoing entry, ending the range with 至今 (to now); any other value,
        // null included, shows both ends, e.g. 2016.9-2020.6.
        if (item.todate == "1")
            holder.setText(R.id.tvTime, "${item.startyear}.${item.startmonth}-至今")
        else
            holder.setText(
                R.id.tvTime,
                "${item.startyear}.${item.startmonth}-${item.endyear}.${item.endmonth}"
            )
    }
}
