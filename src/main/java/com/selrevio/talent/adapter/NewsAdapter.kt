/*
 * Shows news items in a header layout or a regular layout, chosen by each item's type, and binds
 * the same tag, title and rounded cover into either one.
 */
package com.selrevio.talent.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.find.NewsInfo

class NewsAdapter : BaseMultiItemQuickAdapter<NewsInfo, BaseViewHolder>() {
    init {
        // Type 0 maps to the header layout and type 1 to the list layout, and convert binds tvTag,
        // tvTitle and ivCover for both.
        addItemType(0, R.layout.item_find_news_header)
        addItemType(1, R.layout.item_find_news)
    }

    override fun convert(holder: BaseViewHolder, item: NewsInfo) {
        holder.setText(R.id.tvTag, item.type_name)
            .setText(R.id.tvTitle, item.title)
            .getView<ImageView>(R.id.ivCover)
            .loadRoundImage(
                url = item.small_img ?: "",
                radius = 6
            )
    }
}
