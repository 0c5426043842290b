/*
 * Folds a TextView to a fixed number of lines ending in a suffix, and unfolds it to the full text.
 * collapse settles the line count once and waits for a width if the view is not laid out yet.
 * applyCollapsed then binary-searches the longest prefix of mainContent that still fits with the
 * suffix appended, measuring each try with a StaticLayout built from the TextView's paint and
 * spacing. setMainContent, setSuffix and suffixColor should come before collapse, since
 * applyCollapsed reads them when it runs.
 */
package com.selrevio.common.widget

import android.os.Build
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import android.text.method.LinkMovementMethod

/**
 * Folds a TextView's text to its line count with a suffix (e.g. "...查看更多") at the end of the
 * last line; parts of the suffix can be coloured and clicked. Expanding shows the whole text.
 */
class TextViewSuffixWrapper(val textView: TextView) {

    /**
     * start and end are offsets within the suffix; applyCollapsed shifts them by the length of the
     * kept prefix.
     */
    private class SuffixColor(val start: Int, val end: Int, val color: Int, val onClick: (() -> Unit)?)

    /**
     * The full text. While collapsed, the TextView shows a truncated copy, so the content must be
     * read from here.
     */
    private var mainContent: CharSequence = textView.text
    private var suffixText: CharSequence? = null
    private val suffixColors = mutableListOf<SuffixColor>()
    private var sceneRoot: ViewGroup? = null
    /**
     * 0 means not chosen yet. The first collapse fixes it, and later calls reuse it.
     */
    private var lineCount = 0

    var isCollapsed = false
        private set

    /** Used when collapse/toggle animate; null means no animation. */
    var transition: Transition? = AutoTransition()

    val suffix: CharSequence?
        get() = suffixText

    fun setMainContent(content: CharSequence) {
        mainContent = content
        textView.text = content
    }

    fun setSuffix(suffix: CharSequence) {
        suffixText = suffix
    }

    fun setSceneRoot(root: ViewGroup) {
        sceneRoot = root
    }

    /** Colours the suffix from start to end (indexes within the suffix); onClick makes it clickable. */
    fun suffixColor(start: Int, end: Int, @ColorRes colorRes: Int, onClick: (() -> Unit)? = null) {
        // The colour is resolved immediately, and spans accumulate: a second call for the same
        // range adds another span instead of replacing the first.
        suffixColors.add(SuffixColor(start, end, ContextCompat.getColor(textView.context, colorRes), onClick))
    }

    fun collapse(animation: Boolean = true) {
        // The line count to fold to is the one the TextView is limited to when first collapsed.
        if (lineCount == 0) lineCount = textView.maxLines.takeIf { it in 1 until Int.MAX_VALUE } ?: 2
        isCollapsed = true
        // The text is laid out inside the padding, so the measuring width excludes it.
        val width = textView.width - textView.paddingLeft - textView.paddingRight
        if (width <= 0) {
            // Not measured yet: fold once the TextView has its width.
            textView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                    // r - l is the new width; layout passes with zero width leave the listener in
                    // place.
                    if (r - l <= 0) return
                    textView.removeOnLayoutChangeListener(this)
                    // Posted so that the fold runs after this layout pass. The isCollapsed check
                    // drops it if expand ran in between, and this first fold is never animated.
                    if (isCollapsed) textView.post { applyCollapsed(textView.width - textView.paddingLeft - textView.paddingRight, false) }
                }
            })
            // Until then the full text shows, clipped at lineCount lines and without the suffix.
            textView.maxLines = lineCount
            textView.text = mainContent
            return
        }
        applyCollapsed(width, animation)
    }

    fun expand(animation: Boolean = true) {
        isCollapsed = false
        beginTransition(animation)
        // Int.MAX_VALUE removes the line limit.
        textView.maxLines = Int.MAX_VALUE
        textView.text = mainContent
    }

    fun toggle(animation: Boolean = true) {
        if (isCollapsed) expand(animation) else collapse(animation)
    }

    private fun applyCollapsed(width: Int, animation: Boolean) {
        beginTransition(animation)
        val suffix = suffixText
        textView.maxLines = lineCount
        // If no suffix is set, or the text already fits, the text is shown whole and the colour
        // spans are not applied.
        if (suffix == null || lines(mainContent, width) <= lineCount) {
            textView.text = mainContent
            return
        }
        // The longest start of the text that still fits in lineCount lines with the suffix after it.
        var low = 0
        var high = mainContent.length
        // Invariant: a prefix of length low fits, and low=0 (the suffix alone) is assumed to fit.
        // mid rounds up so that low=mid always makes progress. With 100 chars where up to 57 fit,
        // the search tries 50 (fits), 75, 62, 56 (fits), 59, 57 (fits), 58 and ends at 57. This
        // relies on the line count never shrinking as the prefix grows.
        while (low < high) {
            val mid = (low + high + 1) / 2
            if (lines(SpannableStringBuilder(mainContent, 0, mid).append(suffix), width) <= lineCount) low = mid else high = mid - 1
        }
        val text = SpannableStringBuilder(mainContent, 0, low).append(suffix)
        suffixColors.forEach { span ->
            val start = (low + span.start).coerceAtMost(text.length)
            val end = (low + span.end).coerceAtMost(text.length)
            text.setSpan(ForegroundColorSpan(span.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.onClick?.let { onClick ->
                text.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = onClick()
                    // super is not called, so the clickable part keeps the chosen colour and gets
                    // no link colour or underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = span.color
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // ClickableSpan only receives taps with LinkMovementMethod set. It remains set
                // after expand.
                textView.movementMethod = LinkMovementMethod.getInstance()
            }
        }
        textView.text = text
    }

    private fun beginTransition(animation: Boolean) {
        // An explicit sceneRoot takes priority, then the parent if it is a ViewGroup; with
        // neither, nothing animates.
        val root = sceneRoot ?: textView.parent as? ViewGroup ?: return
        // A null transition or animation=false applies the change immediately.
        transition?.takeIf { animation }?.let { TransitionManager.beginDelayedTransition(root, it) }
    }

    @Suppress("DEPRECATION")
    private fun lines(text: CharSequence, width: Int): Int {
        val layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(text, 0, text.length, textView.paint, width)
                .setLineSpacing(textView.lineSpacingExtra, textView.lineSpacingMultiplier)
                .setIncludePad(textView.includeFontPadding)
                .build()
        } else {
            StaticLayout(
                text, textView.paint, width, Layout.Alignment.ALIGN_NORMAL,
                textView.lineSpacingMultiplier, textView.lineSpacingExtra, textView.includeFontPadding
            )
        }
        return layout.lineCount
    }
}
