/*
 * Shows provinces by category name in their own row layout, highlighting the label whose id equals
 * selectedId.
 */
package com.selrevio.talent.adapter.home

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.ProvinceInfo

/**
 * <pre>
 *     desc   : 省份适配器
 * </pre>
 */
class ProvinceAdapter : BaseQuickAdapter<ProvinceInfo, BaseViewHolder>(R.layout.item_province) {
    var selectedId: String = "-999"
    /**
     * The highlight is set on every bind, so rows reflect a new selectedId only after the caller
     * notifies the adapter.
     */
    override fun convert(holder: BaseViewHolder, item: ProvinceInfo) {
        holder.setText(R.id.tvLabel, item.categoryname)
        holder.getView<TextView>(R.id.tvLabel).isSelected = item.id == selectedId
    }

}
