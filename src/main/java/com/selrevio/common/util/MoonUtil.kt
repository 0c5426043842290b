/*
 * Turns emoticon codes inside an Editable into ImageSpans that draw the matching character, while
 * the underlying text stays as the code. replaceEmoticons finds candidates with
 * EmojiManager.pattern inside the given range, looks each match up in EmojiManager.emoticons, and
 * covers each hit with an EmoticonDrawable of 20dp.
 */
package com.selrevio.common.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ImageSpan
import com.selrevio.common.widget.emoji.EmojiManager

/**
 * 表情代码替换为表情图片
 */
object MoonUtil {

    private const val EMOTICON_DP = 20

    /**
     * 把 editable 中 [start, start + count) 内的表情代码换成表情图片（文本本身不变）
     */
    fun replaceEmoticons(context: Context, editable: Editable, start: Int, count: Int) {
        // A range that runs past the end is skipped as a whole rather than clipped; a count of 0
        // does nothing.
        if (count <= 0 || editable.length < start + count) return
        val size = (EMOTICON_DP * context.resources.displayMetrics.density).toInt()
        // The matcher runs on a subsequence, so its positions are relative to start and are
        // shifted back below.
        val matcher = EmojiManager.pattern.matcher(editable.subSequence(start, start + count))
        while (matcher.find()) {
            val from = start + matcher.start()
            val to = start + matcher.end()
            // The pattern accepts any bracketed 1–4 characters, so unknown codes such as "[abc]"
            // find no glyph and remain plain text.
            val glyph = EmojiManager.emoticons[editable.subSequence(from, to).toString()] ?: continue
            val drawable = EmoticonDrawable(glyph, size).apply { setBounds(0, 0, size, size) }
            editable.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private class EmoticonDrawable(private val glyph: String, size: Int) : Drawable() {
        private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size * 0.85f
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            // ascent is negative and descent positive, so their half-sum is the offset from the
            // baseline to the middle of the glyph. For example, ascent -16 and descent 4 put the
            // baseline 6px below the centre of the bounds.
            val baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(glyph, bounds.exactCenterX(), baseline, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
