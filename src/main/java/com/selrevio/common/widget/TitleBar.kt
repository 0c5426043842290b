/*
 * Builds a title bar from three TextViews in a FrameLayout: a back label pinned to the start, a
 * 17sp title in the centre and a right label pinned to the end. The title, right text, right
 * drawable and right-label visibility come from XML attributes, read once in init. The public
 * setters change the same views afterwards.
 */
package com.selrevio.common.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selrevio.talent.R

/**
 * 标题栏：左侧返回（默认关闭页面），中间标题，右侧文字或图标
 */
class TitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val tvLeft = TextView(context).apply {
        text = context.getString(R.string.back)
        gravity = Gravity.CENTER
        setPadding(getDp(15), 0, getDp(15), 0)
        setTextColor(ContextCompat.getColor(context, R.color.B28))
        // Finishes only when the context itself is an Activity; if the view was inflated with a
        // wrapping context, the cast yields null and the tap does nothing.
        setOnClickListener { (context as? Activity)?.finish() }
    }

    private val tvTitle = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        setTextColor(ContextCompat.getColor(context, R.color.B28))
    }

    private val tvRight = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(getDp(15), 0, getDp(15), 0)
        setTextColor(ContextCompat.getColor(context, R.color.B28))
    }

    init {
        // FrameLayout gravity does the placement. The side labels match the bar's height, so the
        // whole height is tappable, and the title is centred on the full bar whatever the widths
        // of the sides.
        addView(tvLeft, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
        addView(tvTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(tvRight, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END))
        context.obtainStyledAttributes(attrs, R.styleable.TitleBar).apply {
            tvTitle.text = getString(R.styleable.TitleBar_titleContent)
            tvRight.text = getString(R.styleable.TitleBar_rightText)
            // Resource id 0 means no drawable, so a bar without rightDrawable shows only text.
            setRightDrawableResId(getResourceId(R.styleable.TitleBar_rightDrawable, 0))
            // The right label is visible unless showRight is explicitly false.
            setShowRight(getBoolean(R.styleable.TitleBar_showRight, true))
            // The TypedArray must not be read after recycle, so every attribute is taken before
            // this call.
            recycle()
        }
    }

    /**
     * Converts dp to px and truncates: 15dp at density 2.75 gives 41px.
     */
    private fun getDp(dp: Int) = (dp * resources.displayMetrics.density).toInt()

    fun setTitleContent(title: String?) {
        tvTitle.text = title
    }

    fun setLeftClickListener(listener: () -> Unit) {
        // Replaces the default finish behaviour rather than adding to it.
        tvLeft.setOnClickListener { listener() }
    }

    fun setRightClickListener(listener: () -> Unit) {
        tvRight.setOnClickListener { listener() }
    }

    fun setShowRight(show: Boolean) {
        tvRight.visibility = if (show) VISIBLE else GONE
    }

    fun setRightDrawableResId(resId: Int) {
        tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0)
    }
}
