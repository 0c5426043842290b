/*
 * Shows popular companies as a short title plus an icon loaded centred from the ad's content.
 */
package com.selrevio.talent.adapter.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadCenterImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.find.AdInfo

/**
 * <pre>
 *     desc   : 热门企业
 * </pre>
 */
class PopularEnterpriseAdapter :
    BaseQuickAdapter<AdInfo, BaseViewHolder>(R.layout.item_popular_enterprise) {
    override fun convert(holder: BaseViewHolder, item: AdInfo) {
        // A null content is passed as an empty string, so the image loader always receives a
        // non-null value.
        holder.setText(R.id.tvConpany, item.short_title)
            .getView<ImageView>(R.id.ivIcon)
            .loadCenterImage(item.content ?: "")
    }

}
