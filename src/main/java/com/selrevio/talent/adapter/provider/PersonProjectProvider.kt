/*
 * Renders a project node of a resume list under RESUME_PROJECT on a white row: project name, role,
 * description and a date range.
 */
package com.selrevio.talent.adapter.provider

import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_PROJECT
import com.selrevio.talent.entity.home.ProjectInfo

//项目经历
class PersonProjectProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = RESUME_PROJECT

    override val layoutId: Int
        get() = R.layout.item_resume_project

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // Set before the type check, so any node bound here gets the white background even if
        // nothing else is filled.
        holder.itemView.setBackgroundResource(R.color.white)
        if (item !is ProjectInfo) return
        holder.setText(R.id.tvProjectName, item.projectname)
            .setText(R.id.tvRole, item.role)
            .setText(R.id.tvContent, item.description)
            .getView<TextView>(R.id.tvTime)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        // todate "1" marks an ongoing project, ending the range with 至今 (to now); any other value,
        // null included, shows both ends, e.g. 2019.5-2020.1.
        if (item.todate == "1")
            holder.setText(R.id.tvTime, "${item.startyear}.${item.startmonth}-至今")
        else
            holder.setText(
                R.id.tvTime,
                "${item.startyear}.${item.startmonth}-${item.endyear}.${item.endmonth}"
            )
    }
}
