package com.selrevio.talent.adapter.provider

import android.view.View
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_TAG
import com.selrevio.talent.entity.home.TagInfo

/**
 * A resume's tags and photos/works as others see them; each part is gone when empty. A tap on a
 * photo calls onItemClick with its index and view.
 */
class PersonTagProvider(private val onItemClick: (Int, View) -> Unit) : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_TAG
    override val layoutId: Int
        get() = R.layout.item_person_tag

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // Any other node type, or a missing resumeInfo, leaves the row unbound.
        val bean = (item as? TagInfo)?.resumeInfo ?: return
        holder.setText(R.id.tvTagList, bean.tag_cn.joinToString("    "))
            .setGone(R.id.frameTag, bean.tag_cn.isEmpty())
            .setGone(R.id.framePhoto, bean.resume_img.isEmpty())
        // Rebuilt on every bind, so a recycled row never keeps the previous resume's thumbnails.
        bindResumeImages(holder.getView(R.id.llImage), bean.resume_img, onItemClick)
    }
}
