// Stand-in for com.fungo.banner's BannerView (the library isn't served here): a small working banner
// that shows one page at a time, moves on by itself every few seconds and follows a horizontal swipe.
package com.fungo.banner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.fungo.banner.holder.BannerHolderCreator
import com.fungo.banner.holder.BaseBannerHolder
import kotlin.math.abs

class BannerView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var swiping = false
    private val advance = Runnable { showPage(currentPage + 1) }

    var delayMillis = 3000L

    var currentPage = 0
        private set

    val pageCount: Int
        get() = childCount

    fun setPages(pages: List<T>?, creator: BannerHolderCreator<T, out BaseBannerHolder<T>>) {
        removeAllViews()
        pages.orEmpty().forEachIndexed { position, data ->
            val holder = creator.onCreateBannerHolder()
            val page = LayoutInflater.from(context).inflate(holder.getHolderResId(), this, false)
            holder.onBindData(page, data)
            page.setOnClickListener { holder.onPageClick(page, position, data) }
            addView(page)
        }
        showPage(0)
    }

    private fun showPage(index: Int) {
        removeCallbacks(advance)
        if (childCount == 0) return
        currentPage = (index % childCount + childCount) % childCount
        for (i in 0 until childCount) getChildAt(i).visibility = if (i == currentPage) View.VISIBLE else View.GONE
        if (childCount > 1 && isAttachedToWindow) postDelayed(advance, delayMillis)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showPage(currentPage)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(advance)
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                swiping = false
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) swiping = true
        }
        return swiping
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                if (abs(dx) > touchSlop) showPage(if (dx < 0) currentPage + 1 else currentPage - 1)
                swiping = false
            }
        }
        return true
    }
}
