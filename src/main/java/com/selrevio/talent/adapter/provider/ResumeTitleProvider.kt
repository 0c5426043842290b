/*
 * Puts a ResumeTitle's title into item_resume_title for rows of view type RESUME_TITLE, the same
 * view type PersonTitleProvider reports with a different layout.
 */
package com.selrevio.talent.adapter.provider

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_TITLE
import com.selrevio.talent.adapter.ResumeTitle

class ResumeTitleProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_TITLE
    override val layoutId: Int
        get() = R.layout.item_resume_title

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // A node that is not a ResumeTitle returns at once and leaves the row as it was.
        val bean = item as? ResumeTitle ?: return

        holder.setText(R.id.tvTitle, bean.title)
    }

}
