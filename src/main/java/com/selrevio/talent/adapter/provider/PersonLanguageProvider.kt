/*
 * Renders a language node of a resume list under RESUME_LANGUAGE, showing the language name and
 * mastery level on a white row.
 */
package com.selrevio.talent.adapter.provider

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_LANGUAGE
import com.selrevio.talent.entity.home.LanguageInfo

//语言能力
class PersonLanguageProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = RESUME_LANGUAGE

    override val layoutId: Int
        get() = R.layout.item_resume_language

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // The background is set even when the node is not a LanguageInfo and the text is left
        // untouched.
        holder.itemView.setBackgroundResource(R.color.white)
        if (item !is LanguageInfo) return
        holder.setText(R.id.tvName, item.language_cn)
            .setText(R.id.tvMastery, item.level_cn)
    }
}
