/*
 * Shows each SortInfo's value in a tag row and marks the TextView selected only when isSelected is
 * exactly true, so null reads as unselected. selectedCount is not changed here; the fragment keeps
 * it in step with the items.
 */
package com.selrevio.talent.ui.mine.resume

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo

class TagAdapter(layoutResId: Int) : BaseQuickAdapter<SortInfo, BaseViewHolder>(layoutResId) {

    // Number of currently selected tags
    var selectedCount = 0

    override fun convert(holder: BaseViewHolder, item: SortInfo) {
        val textView = holder.getView<TextView>(R.id.tvTag)
        textView.text = item.value
        textView.isSelected = item.isSelected == true
    }
}
