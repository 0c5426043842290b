/*
 * Builds a confirm-or-cancel dialog whose confirm button dismisses and then passes the stored
 * position to the optional callback. Its setters fill the message with plain text, custom confirm
 * text, or point balances in which each number and package name is colored R23 through spans.
 * Every setter except setData writes the content view. The two balance setters fix position at 0,
 * so confirm always reaches the callback after them.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selrevio.talent.R

import razerdp.basepopup.BasePopupWindow

class TipsPopupWindow(context: Context, private val confirm: ((Int) -> Unit)? = null) : BasePopupWindow(context) {
    /**
     * Null until a setter runs; while it is null, confirm only dismisses.
     */
    private var position: Int? = null

    init {
        setContentView(createPopupById(R.layout.popup_tips_delete))
    }

    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            position?.let { confirm?.invoke(it) }
        }
    }

    /**
     * Stores only the position and leaves the layout's own message text in place.
     */
    fun setData(position: Int): TipsPopupWindow {
        this.position = position
        return this
    }

    fun setContent(content: String, position: Int): TipsPopupWindow {
        this.position = position
        findViewById<TextView>(R.id.tvContent).text = content
        return this
    }

    fun setConfirm(content: String, confirm: String, position: Int): TipsPopupWindow {
        this.position = position
        findViewById<TextView>(R.id.tvContent).text = content
        findViewById<TextView>(R.id.tvConfirm).text = confirm
        return this
    }

    /**
     * Colors the have count and the fixed cost of 1. For example, have 12 gives a colored
     * two-character span, then a later colored span over the single character 1.
     */
    fun setContent(have: Int): TipsPopupWindow {
        position = 0
        val content = findViewById<TextView>(R.id.tvContent)
        val spannable = SpannableStringBuilder().apply {
            append("当前还有")
            // start records the length before each number is appended, so setSpan covers exactly
            // the appended digits.
            var start = length
            append(have.toString())
            val color1 = ContextCompat.getColor(content.context, R.color.R23)
            // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start would take the color,
            // but text appended after its end does not.
            setSpan(ForegroundColorSpan(color1), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            append("个简历点，本次将耗费")
            start = length
            append("1")
            val color2 = ContextCompat.getColor(content.context, R.color.R23)
            setSpan(ForegroundColorSpan(color2), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            append("个简历点")
        }
        // The builder is copied into an immutable SpannedString before it is shown.
        content.text = SpannedString(spannable)
        return this
    }

    /**
     * member -1 is rendered as a word with no color span, while have is always colored. For
     * example, member 0 and have 3 color 0, 3, the add-on package name and 1.
     */
    fun setContent(member: Int, have: Int, name: String): TipsPopupWindow {
        position = 0
        val content = findViewById<TextView>(R.id.tvContent)
        val spannable =
            SpannableStringBuilder().apply {
                append("当前会员套餐中还有")
                var start: Int
                // The -1 branch sets no span, so start stays unassigned until the have span below.
                if (member == -1) {
                    append("无限")
                } else {
                    start = length
                    append(member.toString())
                    val color1 = ContextCompat.getColor(content.context, R.color.R23)
                    setSpan(ForegroundColorSpan(color1), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                append("个沟通点，沟通增值包中还有")

                start = length
                append(have.toString())
                val color2 = ContextCompat.getColor(content.context, R.color.R23)
                setSpan(ForegroundColorSpan(color2), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                append("个沟通点，您将耗费")
                start = length
                // A positive or unlimited (-1) member count names the membership package; with
                // member 0 the add-on package is named.
                append(if (member > 0 || member == -1) "会员套餐" else "沟通增值包")
                val color3 = ContextCompat.getColor(content.context, R.color.R23)
                setSpan(ForegroundColorSpan(color3), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                append("中")
                // The cost is always the literal 1 and is colored like the counts.
                start = length
                append("1")
                val color4 = ContextCompat.getColor(content.context, R.color.R23)
                setSpan(ForegroundColorSpan(color4), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                // name is appended at the end without any color span.
                append("点沟通点与${name}沟通")
            }
        content.text = SpannedString(spannable)
        return this
    }
}
