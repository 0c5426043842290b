/*
 * Lays out single-span items of a GridLayoutManager so their content widths are equal, with an
 * outer gap at both grid edges and an inner gap between columns. For each item, getItemOffsets
 * recomputes the content width, then applies the horizontal offsets either as decoration insets
 * or, when padding is true, as the view's own padding. Items spanning more than one column, or
 * lists without a GridLayoutManager, get no offsets.
 */
package com.selrevio.common.kit.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridItemDecoration(
    private val outDecorationPadding: Int,
    private val inDecorationPadding: Int,
    private val padding: Boolean = false
) :RecyclerView.ItemDecoration(){

    private var realItemWidth:Int = 0 //item实际显示的宽度

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val spanSizeLookup = layoutManager.spanSizeLookup
        val position = layoutManager.getPosition(view)
        if (spanSizeLookup.getSpanSize(position) == 1) {
            val spanCount = layoutManager.spanCount
            // Each column owns measuredWidth / spanCount pixels, and what is left after the
            // content width is that item's total side space. For example, width 1000, outer 20,
            // inner 20 and 4 spans gives content 225 and side space 25, split left+right as 20+5,
            // 15+10, 10+15 and 5+20, so every gap between columns is 20.
            realItemWidth = ((parent.measuredWidth - outDecorationPadding * 2) - inDecorationPadding * (spanCount - 1)) / spanCount
            val spanIndex = spanSizeLookup.getSpanIndex(position, spanCount)
            //第一列需要设置左边的距离
            if (spanIndex == 0){
                if (padding){
                    // Padding mode also sets top and bottom padding to 0 and leaves outRect empty.
                    view.setPadding(outDecorationPadding, 0, parent.measuredWidth / spanCount - realItemWidth - outDecorationPadding, 0)
                }else{
                    outRect.set(outDecorationPadding, 0, parent.measuredWidth / spanCount - realItemWidth - outDecorationPadding, 0)
                }
            }else if (spanIndex == spanCount - 1){
                //最后一列需要设置右边距离
                if (padding){
                    view.setPadding(parent.measuredWidth / spanCount - realItemWidth - outDecorationPadding, 0, outDecorationPadding, 0)
                }else{
                    outRect.set(parent.measuredWidth / spanCount - realItemWidth - outDecorationPadding, 0, outDecorationPadding, 0)
                }
            }else{
                // Column spanIndex's left side is the outer gap plus spanIndex times (inner gap -
                // share), so the columns stay equally wide and each gap between them is the inner
                // one.
                val left = outDecorationPadding + spanIndex * (inDecorationPadding - (parent.measuredWidth / spanCount - realItemWidth))
                if (padding){
                    view.setPadding(left, 0, parent.measuredWidth / spanCount - realItemWidth - left, 0)
                }else{
                    outRect.set(left, 0, parent.measuredWidth / spanCount - realItemWidth - left, 0)
                }
            }
        }
    }

}
