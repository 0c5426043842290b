/*
 * Shows each ImageInfo as a rounded image in item_mine_img, passing an empty string when img is
 * null and 6 as the loader's second argument.
 */
package com.selrevio.talent.adapter.interview

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.ImageInfo

class MienImgAdapter : BaseQuickAdapter<ImageInfo, BaseViewHolder>(R.layout.item_mine_img) {
    override fun convert(holder: BaseViewHolder, item: ImageInfo) {
        holder.getView<ImageView>(R.id.ivMine).loadRoundImage(item.img ?: "", 6)
    }
}
