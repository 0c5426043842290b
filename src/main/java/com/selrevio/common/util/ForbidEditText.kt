/*
 * Holds an InputFilter that strips emoji-like code points from text as it is typed or pasted.
 */
package com.selrevio.common.util

import android.text.InputFilter
import android.text.Spanned

object ForbidEditText {

    /**
     * 禁止输入表情：emoji (surrogate pairs and symbol characters) are dropped from the input.
     */
    class EmojiInputFilter : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val kept = StringBuilder()
            var i = start
            while (i < end) {
                val codePoint = Character.codePointAt(source, i)
                if (!isEmoji(codePoint)) kept.appendCodePoint(codePoint)
                i += Character.charCount(codePoint)
            }
            // Returning null makes the framework keep the source as it is. For example, a 4-char
            // source holding one surrogate pair keeps 2 chars, so the shorter kept text is
            // returned instead.
            return if (kept.length == end - start) null else kept
        }

        /**
         * Any code point above U+FFFF counts, as does anything in 0x2600–0x27BF, 0xFE00–0xFE0F or
         * exactly 0x200D.
         */
        private fun isEmoji(codePoint: Int): Boolean =
            Character.isSupplementaryCodePoint(codePoint) || codePoint in 0x2600..0x27BF ||
                codePoint in 0xFE00..0xFE0F || codePoint == 0x200D
    }
}
