/*
 * Shows each area's category name as a label and marks the label selected when its id equals
 * selectedId.
 */
package com.selrevio.talent.adapter.home

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.AreaInfo

/**
 * <pre>
 *     desc   : 地区适配器
 * </pre>
 */
class AreaAdapter : BaseQuickAdapter<AreaInfo, BaseViewHolder>(R.layout.item_area) {
    /**
     * Matches no row unless an item's id equals it, and reassigning it redraws nothing until the
     * adapter is notified.
     */
    var selectedId: String = "-999"

    override fun convert(holder: BaseViewHolder, item: AreaInfo) {
        holder.setText(R.id.tvLabel, item.categoryname)
        holder.getView<TextView>(R.id.tvLabel).isSelected = item.id == selectedId
    }

}
