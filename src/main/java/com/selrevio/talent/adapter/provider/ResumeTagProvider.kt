package com.selrevio.talent.adapter.provider

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.extension.px
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_TAG
import com.selrevio.talent.entity.home.ImageInfo
import com.selrevio.talent.entity.home.TagInfo

/**
 * The own resume's last row: tags, photos/works and the attachment, with their edit links
 * tvTag, tvPhoto and tvAnnex. A tap on a photo calls onItemClick with its index and view.
 */
class ResumeTagProvider(private val onItemClick: (Int, View) -> Unit) : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_TAG
    override val layoutId: Int
        get() = R.layout.item_resume_tag

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        val bean = (item as? TagInfo)?.resumeInfo ?: return
        // Unlike the public view, empty parts stay visible and show a prompt instead of hiding.
        holder.setText(R.id.tvTagList, bean.tag_cn.joinToString("    ").ifEmpty { "未添加特长标签" })
            .setText(R.id.tvAnnexName, bean.word_resume_title.takeUnless { it.isNullOrEmpty() } ?: "未上传附件简历")
        bindResumeImages(holder.getView(R.id.llImage), bean.resume_img, onItemClick)
    }
}

/**
 * Fills llImage with one thumbnail per image; a tap calls onItemClick(index, thumbnail).
 */
internal fun bindResumeImages(llImage: LinearLayout, images: List<ImageInfo>, onItemClick: (Int, View) -> Unit) {
    // Cleared first, because binding a recycled row would otherwise append to the old thumbnails.
    llImage.removeAllViews()
    images.forEachIndexed { index, image ->
        val imageView = ImageView(llImage.context).apply {
            layoutParams = LinearLayout.LayoutParams(76.px, 76.px).apply { marginEnd = 8.px }
            scaleType = ImageView.ScaleType.CENTER_CROP
            // index is the image's position in images.
            setOnClickListener { onItemClick(index, it) }
        }
        llImage.addView(imageView)
        // A null img is passed on as an empty string.
        imageView.loadRoundImage(image.img ?: "", 4)
    }
}
