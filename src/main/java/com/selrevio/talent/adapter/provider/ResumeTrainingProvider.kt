/*
 * Binds a training entry into item_resume_train for RESUME_TRAINING rows. It uses the same layout
 * and view type as PersonTrainingProvider but sets line limits instead of a background and
 * drawable change.
 */
package com.selrevio.talent.adapter.provider

import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_TRAINING
import com.selrevio.talent.entity.home.TrainingInfo

class ResumeTrainingProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_TRAINING
    override val layoutId: Int
        get() = R.layout.item_resume_train

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        val bean = item as? TrainingInfo ?: return
        holder.setText(R.id.tvAgency, bean.agency)
            .setText(R.id.tvCourse, bean.course)
            .setText(R.id.tvContent, bean.description)
        // The limits come after the text and the type check, so every TrainingInfo row shows at
        // most two lines in each of these views.
        holder.getView<TextView>(R.id.tvContent).maxLines = 2
        holder.getView<TextView>(R.id.tvAgency).maxLines = 2
        holder.getView<TextView>(R.id.tvCourse).maxLines = 2
        // When todate is "1", the range reads like "2017.3-至今". Any other value appends endyear
        // and endmonth, as in "2017.3-2017.8".
        if (bean.todate == "1") {
            holder.setText(R.id.tvTime, bean.startyear + "." + bean.startmonth + "-" + "至今")
        } else {
            holder.setText(R.id.tvTime, bean.startyear + "." + bean.startmonth + "-" + bean.endyear + "." + bean.endmonth)
        }
    }

}
