package com.selrevio.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView whose height stops growing at maxHeight (px, 0 = no limit); past it the list scrolls.
 */
class MaxLimitRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    /**
     * Defaults to half the screen height, e.g. 960 px on a 1920 px screen.
     */
    var maxHeight = (resources.displayMetrics.heightPixels * 0.5f).toInt()

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // Only ever shrinks the measured height. A list shorter than maxHeight keeps its own
        // height.
        if (maxHeight in 1 until measuredHeight) setMeasuredDimension(measuredWidth, maxHeight)
    }
}
