/*
 * Binds each stored search keyword as the text of one row.
 */
package com.selrevio.talent.adapter.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R

/**
 * 搜索历史：每行一个关键词
 */
class HomeHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_home_history) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvHistory, item)
    }
}
