/*
 * Draws sort options as text labels and highlights the one whose id equals selected; FilterAdapter
 * sets selected on bind and on click, then redraws.
 */
package com.selrevio.talent.adapter.home

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo

class FilterSortAdapter : BaseQuickAdapter<SortInfo, BaseViewHolder>(R.layout.item_sort) {
    var selected: String = "-999"
    override fun convert(holder: BaseViewHolder, item: SortInfo) {
        holder.setText(R.id.tvSort, item.value)
            .getView<TextView>(R.id.tvSort).isSelected = selected == item.id
    }

}
