/*
 * Binds one education entry (school, degree with major, date range) into item_resume_education for
 * RESUME_EDUCATION rows.
 */
package com.selrevio.talent.adapter.provider

import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_EDUCATION
import com.selrevio.talent.entity.home.EducationInfo

class ResumeEducationProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_EDUCATION
    override val layoutId: Int
        get() = R.layout.item_resume_education

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // The line limits are set before the type check, so they are applied on every bind,
        // whether or not the item is EducationInfo.
        holder.getView<TextView>(R.id.tvDegree).maxLines = 2
        holder.getView<TextView>(R.id.tvSchoolName).maxLines = 2
        val bean = item as? EducationInfo ?: return
        // The degree line joins education_cn and speciality with a middle dot, for example
        // "Bachelor·Physics".
        holder.setText(R.id.tvSchoolName, bean.school)
            .setText(R.id.tvDegree, bean.education_cn + "\u00b7" + bean.speciality)
        // A todate of "1" puts the fixed label after the start date, as in "2016.9-至今". Any other
        // value uses the end fields, as in "2016.9-2020.6".
        if (bean.todate == "1") {
            holder.setText(R.id.tvTime, bean.startyear + "." + bean.startmonth + "-" + "至今")
        } else {
            holder.setText(R.id.tvTime, bean.startyear + "." + bean.startmonth + "-" + bean.endyear + "." + bean.endmonth)
        }
    }

}
