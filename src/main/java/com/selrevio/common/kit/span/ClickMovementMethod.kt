/*
 * Turns touches on a TextView into clicks on the ClickableSpan under the finger. onTouchEvent maps
 * the touch point to a character offset. On down, move and up over a link, it places one shared
 * transparent background span over that link and clears the selection, and only on up does it call
 * the link's onClick. Touches that hit no link clear the selection and are not consumed.
 * getInstance hands out one lazily created shared instance.
 */
package com.selrevio.common.kit.span

import android.graphics.Color
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

class ClickMovementMethod : LinkMovementMethod() {
    /**
     * A single span instance is reused, so setting it again on a buffer that already holds it
     * moves its range rather than adding a second span.
     */
    private val transparentSpan: BackgroundColorSpan = BackgroundColorSpan(Color.TRANSPARENT)

    override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
        if (widget == null || buffer == null || event == null) {
            return super.onTouchEvent(widget, buffer, event)
        }

        val action = event.action

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            var x = event.x
            var y = event.y
            // Converts from view coordinates to layout coordinates: padding is stripped, then
            // scroll is added so scrolled text still maps to the right character.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y.toInt())
            val off = layout.getOffsetForHorizontal(line, x)

            // This is a zero-length range query; if several links overlap here, only the first one
            // returned is used below.
            val links = buffer.getSpans(off, off, ClickableSpan::class.java)

            if (links.isNotEmpty()) {
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        val link = links[0]
                        link?.let {
                            buffer.setSpan(
                                transparentSpan,
                                buffer.getSpanStart(link),
                                buffer.getSpanEnd(link),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            Selection.removeSelection(buffer)
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val link = links[0]
                        link?.let {
                            val start = buffer.getSpanStart(it)
                            val end = buffer.getSpanEnd(it)
                            buffer.setSpan(
                                transparentSpan,
                                start,
                                end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            Selection.removeSelection(buffer)
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        val link = links[0]
                        link?.let {
                            it.onClick(widget)
                            buffer.setSpan(
                                transparentSpan,
                                buffer.getSpanStart(it),
                                buffer.getSpanEnd(it),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            Selection.removeSelection(buffer)
                        }
                    }
                }
                // Returning true consumes the gesture, and super.onTouchEvent is not called on
                // this path.
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }
        // Reached when no link is hit or the action is not down, move or up (for example cancel),
        // so the event is left unconsumed.
        return false
    }

    companion object {

        private var sInstance: ClickMovementMethod? = null

        /**
         * Synchronized on the companion so that concurrent first calls still create only one
         * instance.
         */
        @Synchronized
        fun getInstance(): ClickMovementMethod {
            if (sInstance == null) {
                sInstance = ClickMovementMethod()
            }
            return sInstance!!
        }
    }
}
