/*
 * One callback serves both panels, so implementations must tell DEL, codes and words apart by
 * value alone.
 */
package com.selrevio.common.widget.emoji

/**
 * 表情/常用语面板的点击回调，key 为表情代码（如"[微笑]"）、常用语文本，或删除键"/DEL"
 */
interface IEmoticonSelectedListener {
    fun onEmoSelected(key: String)
}
