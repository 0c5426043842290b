/*
 * Shows company photos in a grid whose final data entry becomes an add-photo slot while the list
 * is within IMAGE_COUNT. getItemCount caps the rows, and convert checks that capped count to pick
 * the add row.
 */
package com.selrevio.talent.ui.mine.company

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.ImageInfo

class PhotoAdapter(layoutId: Int) : BaseQuickAdapter<ImageInfo, BaseViewHolder>(layoutId, null) {
    /**
     * Example: five photos plus the trailing entry give data.size 6, so row 5 shows the add image
     * and hides the delete icon.
     */
    override fun convert(holder: BaseViewHolder, item: ImageInfo) {

        // While below the limit, the last slot is the "add photo" button.
        if (holder.layoutPosition == itemCount - 1 && data.size <= IMAGE_COUNT) {
            holder.setGone(R.id.ivDelete, true)
                .getView<ImageView>(R.id.ivPhoto)
                .setImageResource(R.mipmap.approve_license)
        } else {
            holder.setGone(R.id.ivDelete, false)
                .getView<ImageView>(R.id.ivPhoto)
                .apply {
                    item.img?.let {
                        loadRoundImage(it, 4)
                    }
                }
        }

    }

    /**
     * With six photos plus the trailing entry, data.size is 7, so six rows show and every row
     * fails convert's size check.
     */
    override fun getItemCount(): Int {
        if (data.size > IMAGE_COUNT) {
            return IMAGE_COUNT
        }
        return super.getItemCount()
    }


}
