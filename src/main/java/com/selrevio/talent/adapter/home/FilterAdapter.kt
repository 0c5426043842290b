/*
 * Lists filter groups, each with a title and a nested three-column grid of sort options backed by
 * its own FilterSortAdapter. Groups with more than nine options start collapsed to the first nine,
 * and an icon expands them. The expanded state is kept per group type in a set shared by all rows.
 * Picking an option marks it in the nested grid and reports the row position and option id through
 * onItemClick.
 */
package com.selrevio.talent.adapter.home

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.px
import com.selrevio.common.kit.decoration.GridItemDecoration
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.FilterInfo

/**
 * <pre>
 *     desc   : 二级筛选器
 * </pre>
 */
class FilterAdapter(var onItemClick: (position: Int, sortId: String) -> Unit) :
    BaseQuickAdapter<FilterInfo, FilterAdapter.FilterViewHolder>(R.layout.item_filter) {

    /**
     * Runs once per created holder, so the layout manager, the decoration and the click listener
     * are attached a single time rather than on each rebind.
     */
    override fun onItemViewHolderCreated(viewHolder: FilterViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        val rvSort = viewHolder.getView<RecyclerView>(R.id.rvSort)
        rvSort.layoutManager = GridLayoutManager(rvSort.context, 3)
        rvSort.addItemDecoration(GridItemDecoration(0, 15.px))
        rvSort.adapter = viewHolder.sortAdapter
        viewHolder.sortAdapter.setOnItemClickListener { _, view, position ->
            viewHolder.sortAdapter.selected = viewHolder.sortAdapter.data[position].id ?: ""
            onItemClick(
                viewHolder.layoutPosition,
                viewHolder.sortAdapter.data[position].id ?: ""
            )
            // Redraws the grid so the old choice loses its highlight. The choice survives
            // rebinding only if onItemClick stores it in the item's sltId, because convert resets
            // the selection from there.
            viewHolder.sortAdapter.notifyDataSetChanged()
        }
    }

    // The types of the expanded filter rows, so expansion follows the row and not a recycled view.
    private val expanded = HashSet<String?>()

    class FilterViewHolder(view: View) : BaseViewHolder(view) {
        var sortAdapter = FilterSortAdapter()
    }

    override fun convert(holder: FilterViewHolder, item: FilterInfo) {
        holder.setText(R.id.tvType, item.typeName)
        val ivShow = holder.getView<ImageView>(R.id.ivShow)
        // The toggle icon appears only above nine options, so the collapse branch can always cut
        // the list to nine. For example, 12 options show 9 (three rows) when collapsed and all 12
        // (four rows) when expanded.
        ivShow.visibility = if (item.sortList.size > 9) View.VISIBLE else View.GONE
        holder.sortAdapter.selected = item.sltId ?: "-999"
        ivShow.isSelected = item.type in expanded
        if (ivShow.isSelected) {
            holder.sortAdapter.setNewInstance(item.sortList)
        } else {
            if (item.sortList.size > 9) {
                holder.sortAdapter.setNewInstance(item.sortList.subList(0, 9))
            } else {
                holder.sortAdapter.setNewInstance(item.sortList.subList(0, item.sortList.size))
            }
        }
        ivShow.setOnClickListener {
            ivShow.isSelected = !ivShow.isSelected
            if (ivShow.isSelected) {
                expanded.add(item.type)
                holder.sortAdapter.setNewInstance(item.sortList)
            } else {
                expanded.remove(item.type)
                holder.sortAdapter.setNewInstance(item.sortList.subList(0, 9))
            }
            holder.sortAdapter.notifyDataSetChanged()
        }
    }
}
