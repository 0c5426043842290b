/*
 * A clickable text span that forwards clicks to the given lambda and draws its text without
 * underline, in a color resource resolved through the imported context.
 */
package com.selrevio.common.kit.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.selrevio.common.extension.context

class CustomClickSpan(private val onClick: (View) -> Unit, private val color: Int = android.R.color.black) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClick.invoke(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(context, color)
        ds.isUnderlineText = false
    }

}
