/*
 * Binds each DeliveryInfo to a row that shows job, salary, company, tags, apply time and a round
 * logo. LoadMoreModule provides the loadMoreModule that the list screen uses for paging.
 */
package com.selrevio.talent.ui.mine

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.subCompany
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.DeliveryInfo

//投递记录适配器
class DeliveryAdapter(layoutId: Int) :
    BaseQuickAdapter<DeliveryInfo, BaseViewHolder>(layoutId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: DeliveryInfo) {
        // txtComName is set twice and the second value wins. A non-empty short_name is shown;
        // otherwise companyname goes through subCompany, or the text is null if companyname is
        // null too.
        val imgLogo = holder.setText(R.id.txtJobTitle, item.jobs_name)
            .setText(R.id.txtJobSalary, item.wage_cn)
            .setText(R.id.txtComName, item.short_name)
            .setText(
                R.id.txtComName,
                if (item.short_name.isNullOrEmpty()) item.companyname?.subCompany() else item.short_name
            )
            .setText(R.id.txtTags, "${item.trade_cn}·${item.nature_cn}·${item.scale_cn}")
            .setText(R.id.txtCreateTime, item.apply_addtime_cn)
            .getView<ImageView>(R.id.imgLogo)
        // Without a logo the default image replaces whatever a recycled holder showed before.
        imgLogo.loadCircleImage(item.logo ?: "", placeholder = R.mipmap.avatar_company)
    }
}
