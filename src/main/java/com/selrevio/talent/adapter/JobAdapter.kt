/*
 * Fills one home-job row per JobInfo, and LoadMoreModule lets the list page in more jobs at its
 * end. For each row, convert sets the texts, builds a company subtitle, loads the logo and toggles
 * two badges. Every view is set on every bind, so recycled rows carry nothing over.
 */
package com.selrevio.talent.adapter

import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.subCompany
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.JobInfo

class JobAdapter : BaseQuickAdapter<JobInfo, BaseViewHolder>(R.layout.item_home_job),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: JobInfo) {
        // The subtitle starts with the short name when it has text, otherwise with the full
        // company name passed through subCompany. Scale, nature and trade follow, so short name A,
        // scale S, nature N and trade T give "A    S·N·T".
        holder.setText(R.id.tvName, item.jobs_name)
            .setText(R.id.tvSalary, item.wage_cn)
            .setText(
                R.id.tvSubTitle,
                StringBuilder()
                    .append(if (item.short_name.isNullOrEmpty()) item.companyname?.subCompany() else item.short_name)
                    .append("    ")
                    .append(item.scale_cn)
                    .append("·")
                    .append(item.cnature_cn)
                    .append("·")
                    .append(item.trade_cn).toString()
            )
            .setText(R.id.tvDate, item.refreshtime_cn)
            .setText(R.id.tvTag1, item.district_cn)
            .setText(R.id.tvTag2, item.experience_cn)
            .setText(R.id.tvTag3, item.education_cn)
            .getView<ImageView>(R.id.ivLogo).run {
                // With a null logo the empty URL loads the placeholder, so a recycled view never
                // keeps the image the previous row left in it.
                loadCircleImage(
                    url = item.company_logo ?: "",
                    placeholder = R.mipmap.avatar_company
                )
            }

        // The top badge shows only when stick is exactly 1; any other value hides it.
        holder.getView<View>(R.id.tvTop).isVisible = item.stick == 1

        // The urgent badge likewise needs emergency to equal 1.
        holder.getView<View>(R.id.tvUrgentEmployment).isVisible = item.emergency == 1
    }
}
