/*
 * Lists cities by category name in the same row layout as the area list, selecting the label whose
 * id equals selectedId.
 */
package com.selrevio.talent.adapter.home

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.CityInfo

/**
 * <pre>
 *     desc   : 城市适配器
 * </pre>
 */
class CityAdapter : BaseQuickAdapter<CityInfo, BaseViewHolder>(R.layout.item_area) {
    var selectedId: String = "-999"

    override fun convert(holder: BaseViewHolder, item: CityInfo) {
        holder.setText(R.id.tvLabel, item.categoryname)
        // The selection is recomputed on every bind, so after changing selectedId the caller must
        // notify the adapter before visible rows update.
        holder.getView<TextView>(R.id.tvLabel).isSelected = item.id == selectedId
    }

}
