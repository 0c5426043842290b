/*
 * Renders resume photos with rounded corners, treating the last list entry as an add-photo tile
 * until the list holds more than IMAGE_COUNT entries, at which point the count cap hides that
 * tile.
 */
package com.selrevio.talent.ui.mine.resume

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.ImageInfo

class PhotoAdapter(layoutResId: Int) : BaseQuickAdapter<ImageInfo, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ImageInfo) {
        // The add tile is drawn only when the list fits inside the cap. For example, 3 photos plus
        // the placeholder give size 4, so position 3 shows the add icon with no delete button.
        if (holder.layoutPosition == itemCount - 1 && data.size <= IMAGE_COUNT) {
            holder.setGone(R.id.ivDelete, true)
                .getView<ImageView>(R.id.ivPhoto).setImageResource(R.mipmap.approve_license)
        } else {
            holder.setGone(R.id.ivDelete, false)
                .getView<ImageView>(R.id.ivPhoto)
                .apply {
                    item.img?.let { loadRoundImage(it, 4) }
                }
        }
    }

    /**
     * With 6 photos plus the placeholder the size is 7, so only 6 rows are reported and the
     * trailing placeholder is never bound.
     */
    override fun getItemCount(): Int =
        if (data.size > IMAGE_COUNT)
            IMAGE_COUNT
        else
            super.getItemCount()


}
