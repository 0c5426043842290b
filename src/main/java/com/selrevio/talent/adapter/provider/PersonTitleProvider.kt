/*
 * Binds a ResumeTitle node's title into the item_person_title layout; the node adapter sends rows
 * of view type RESUME_TITLE here and calls convert on every bind.
 */
package com.selrevio.talent.adapter.provider

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_TITLE
import com.selrevio.talent.adapter.ResumeTitle

class PersonTitleProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_TITLE
    override val layoutId: Int
        get() = R.layout.item_person_title

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // A node that is not a ResumeTitle returns early, so the row keeps whatever text it
        // already showed.
        val bean = item as? ResumeTitle ?: return

        holder.setText(R.id.tvTitle, bean.title)
    }

}
