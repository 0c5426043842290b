/*
 * Shows a language name and its mastery level in item_resume_language for RESUME_LANGUAGE rows,
 * both read from the LanguageInfo node.
 */
package com.selrevio.talent.adapter.provider

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_LANGUAGE
import com.selrevio.talent.entity.home.LanguageInfo

class ResumeLanguageProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_LANGUAGE
    override val layoutId: Int
        get() = R.layout.item_resume_language

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // The is-check smart-casts item to LanguageInfo; other nodes return without touching the
        // views.
        if (item !is LanguageInfo) return

        holder.setText(R.id.tvName, item.language_cn)
            .setText(R.id.tvMastery, item.level_cn)
    }

}
