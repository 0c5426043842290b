/*
 * Fills one training entry into item_resume_train for RESUME_TRAINING rows, showing agency,
 * course, description and a date range built from the start and end fields.
 */
package com.selrevio.talent.adapter.provider

import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_TRAINING
import com.selrevio.talent.entity.home.TrainingInfo

class PersonTrainingProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_TRAINING
    override val layoutId: Int
        get() = R.layout.item_resume_train

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // This runs before the type check, so every row bound here gets a white background even
        // when the cast below fails.
        holder.itemView.setBackgroundResource(R.color.white)
        val bean = item as? TrainingInfo ?: return
        // The chain ends by removing all compound drawables from tvTime, so the date shows with no
        // icon.
        holder.setText(R.id.tvAgency, bean.agency)
            .setText(R.id.tvCourse, bean.course)
            .setText(R.id.tvContent, bean.description)
            .getView<TextView>(R.id.tvTime).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        // When todate is exactly "1", the end fields are ignored: startyear 2019 and startmonth 3
        // give "2019.3-至今". Otherwise they give, for example, "2019.3-2021.6".
        if (bean.todate == "1") {
            holder.setText(R.id.tvTime, bean.startyear + "." + bean.startmonth + "-" + "至今")
        } else {
            holder.setText(R.id.tvTime, bean.startyear + "." + bean.startmonth + "-" + bean.endyear + "." + bean.endmonth)
        }
    }

}
