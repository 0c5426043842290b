package com.selrevio.talent.adapter.holder

import android.view.View
import android.widget.ImageView
import com.fungo.banner.holder.BaseBannerHolder
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.find.AdInfo
import com.selrevio.talent.ui.home.company.CompanyDetailActivity
import com.selrevio.talent.ui.home.company.PostDetailActivity
import com.selrevio.talent.ui.main.WebViewActivity

/**
 * Banner page for one AdInfo, shown with rounded corners and routed on tap by jump_type.
 */
class BannerHolder : BaseBannerHolder<AdInfo> {
    override fun getHolderResId(): Int {
        return R.layout.item_banner_ad
    }

    override fun onBindData(itemView: View, data: AdInfo) {
        // A null content loads as an empty URL, which clears the view, so a recycled page never
        // keeps the previous ad's image.
        itemView.findViewById<ImageView>(R.id.ivBanner).loadRoundImage(data.content ?: "", 0)

    }

    override fun onPageClick(itemView: View, position: Int, data: AdInfo) {
        // The page's own (activity) context starts the screens, so no new task is needed.
        val context = itemView.context
        //1跳转网页 2职位详情 3企业详情
        when (data.jump_type) {
            1 -> {
                data.url?.let {
                    WebViewActivity.load(context, it)
                }
            }
            2 -> {
                data.job_id?.let {
                    PostDetailActivity.startActivity(context, it)
                }

            }
            3 -> {
                data.company_id?.let {
                    CompanyDetailActivity.startActivity(context, it)

                }

            }
        }
    }
}
