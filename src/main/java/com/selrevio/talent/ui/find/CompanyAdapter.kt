package com.selrevio.talent.ui.find

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadCenterImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.find.AdInfo

class CompanyAdapter(layoutId: Int) : BaseQuickAdapter<AdInfo, BaseViewHolder>(layoutId) {


    override fun convert(holder: BaseViewHolder, item: AdInfo) {
        // Items with a null content load a null URL, which clears the view, so a recycled holder
        // never keeps the image it showed before.
        holder.getView<ImageView>(R.id.ivImg).loadCenterImage(url = item.content)
    }
}
