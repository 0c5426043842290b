/*
 * Maps emoticon codes to the character each one displays as. A LinkedHashMap is used so the picker
 * lists codes in declaration order. pattern finds code-shaped text, but callers must still look
 * each match up in emoticons, because not every match is a known code.
 */
package com.selrevio.common.widget.emoji

import java.util.regex.Pattern

/**
 * 表情代码与显示字符：消息里传的是代码（如"[微笑]"），显示时替换为对应字符
 */
object EmojiManager {

    /**
     * Sentinel key that the picker sends for its delete cell. It is not a key in emoticons, so
     * looking it up returns null.
     */
    const val DEL = "/DEL"

    val emoticons: LinkedHashMap<String, String> = linkedMapOf(
        "[微笑]" to "\uD83D\uDE42", "[大笑]" to "\uD83D\uDE04", "[偷笑]" to "\uD83E\uDD2D",
        "[可爱]" to "\uD83D\uDE0A", "[色]" to "\uD83D\uDE0D", "[得意]" to "\uD83D\uDE0E",
        "[害羞]" to "\u263A\uFE0F", "[调皮]" to "\uD83D\uDE1C", "[眨眼]" to "\uD83D\uDE09",
        "[亲亲]" to "\uD83D\uDE18", "[思考]" to "\uD83E\uDD14", "[疑问]" to "\u2753",
        "[惊讶]" to "\uD83D\uDE2E", "[尴尬]" to "\uD83D\uDE05", "[流汗]" to "\uD83D\uDE13",
        "[难过]" to "\uD83D\uDE1E", "[流泪]" to "\uD83D\uDE22", "[大哭]" to "\uD83D\uDE2D",
        "[发怒]" to "\uD83D\uDE20", "[抓狂]" to "\uD83D\uDE2B", "[睡]" to "\uD83D\uDE34",
        "[晕]" to "\uD83D\uDE35", "[再见]" to "\uD83D\uDC4B", "[握手]" to "\uD83E\uDD1D",
        "[强]" to "\uD83D\uDC4D", "[弱]" to "\uD83D\uDC4E", "[OK]" to "\uD83D\uDC4C",
        "[鼓掌]" to "\uD83D\uDC4F", "[抱拳]" to "\uD83D\uDE4F", "[加油]" to "\uD83D\uDCAA",
        "[玫瑰]" to "\uD83C\uDF39", "[爱心]" to "\u2764\uFE0F", "[咖啡]" to "\u2615",
        "[庆祝]" to "\uD83C\uDF89", "[太阳]" to "\u2600\uFE0F", "[礼物]" to "\uD83C\uDF81"
    )

    /**
     * Matches a bracket, one to four non-bracket characters and a closing bracket. "[OK]" and
     * "[微笑]" match; in "[[微笑]" the match starts at the inner bracket.
     */
    val pattern: Pattern = Pattern.compile("\\[[^\\[\\]]{1,4}]")
}
