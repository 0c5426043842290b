/*
 * Draws one dot per ViewPager2 page and colors the current page's dot. It follows page changes
 * through the callback registered in setUpWidthViewPager. Dots have a 4dp radius and one diameter
 * of gap between them, so the row spans count*2-1 diameters and is centered in the width it is
 * given.
 */
package com.selrevio.common.widget.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.selrevio.talent.R

/**
 * 页面指示器：每页一个圆点，当前页高亮
 */
class BannerIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private var count = 0
    private var current = 0
    private val radius = resources.displayMetrics.density * 4
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setUpWidthViewPager(viewPager: ViewPager2) {
        // The page count is read once here, so pages added to the adapter later are not drawn.
        // requestLayout below measures the view again for this count.
        count = viewPager.adapter?.itemCount ?: 0
        current = viewPager.currentItem
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                current = position
                invalidate()
            }
        })
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, 3 dots with a 4dp radius measure 8*5 = 40dp wide and 8dp tall. With no
        // pages the width is still one diameter.
        setMeasuredDimension(
            resolveSize((radius * 2 * (count * 2 - 1).coerceAtLeast(1)).toInt(), widthMeasureSpec),
            resolveSize((radius * 2).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val start = (width - radius * 2 * (count * 2 - 1)) / 2 + radius
        for (i in 0 until count) {
            paint.color = ContextCompat.getColor(context, if (i == current) R.color.R23 else R.color.BCB)
            // Dot centers sit 4 radii apart, which leaves one diameter of gap between dots.
            canvas.drawCircle(start + i * radius * 4, height / 2f, radius, paint)
        }
    }
}
