/*
 * Binds one project entry (name, role, description, date range) into item_resume_project for rows
 * of view type RESUME_PROJECT.
 */
package com.selrevio.talent.adapter.provider

import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_PROJECT
import com.selrevio.talent.entity.home.ProjectInfo

class ResumeProjectProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_PROJECT
    override val layoutId: Int
        get() = R.layout.item_resume_project

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        val bean = item as? ProjectInfo ?: return
        holder.setText(R.id.tvProjectName, bean.projectname)
            .setText(R.id.tvRole, bean.role)
            .setText(R.id.tvContent, bean.description)
        // Each text view is limited to two lines on every bind, after its text is set; items that
        // are not ProjectInfo return before reaching here.
        holder.getView<TextView>(R.id.tvContent).maxLines = 2
        holder.getView<TextView>(R.id.tvProjectName).maxLines = 2
        holder.getView<TextView>(R.id.tvRole).maxLines = 2
        // A todate of "1" ends the range with the fixed label, as in "2020.4-至今". Otherwise the
        // end fields give ranges like "2020.4-2021.10".
        if (bean.todate == "1") {
            holder.setText(R.id.tvTime, bean.startyear + "." + bean.startmonth + "-" + "至今")
        } else {
            holder.setText(R.id.tvTime, bean.startyear + "." + bean.startmonth + "-" + bean.endyear + "." + bean.endmonth)
        }
    }

}
