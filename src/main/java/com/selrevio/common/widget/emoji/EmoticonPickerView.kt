/*
 * A single RecyclerView shows either the emoticon grid or the common-word list, and show swaps its
 * layout manager and adapter. Both adapters are built once and kept, so words set through
 * setMutableList survive switching. Taps on either adapter go to the listener stored by the latest
 * show call.
 */
package com.selrevio.common.widget.emoji

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.message.CommonWord

/**
 * 聊天输入框下方的面板：表情（show(listener, true)）或常用语（show(listener, false)）
 */
class EmoticonPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var listener: IEmoticonSelectedListener? = null

    private val recyclerView = RecyclerView(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    // 最后一格为删除键
    private val emoticonAdapter =
        object : BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.item_emoticon,
            (EmojiManager.emoticons.keys + EmojiManager.DEL).toMutableList()
        ) {
            override fun convert(holder: BaseViewHolder, item: String) {
                // DEL has no entry in emoticons, so the null lookup falls through to the delete
                // glyph.
                holder.setText(R.id.tvEmoticon, EmojiManager.emoticons[item] ?: "⌫")
            }
        }.apply {
            // listener is read at tap time, so taps before the first show are ignored.
            setOnItemClickListener { _, _, position -> listener?.onEmoSelected(data[position]) }
        }

    private val wordAdapter =
        object : BaseQuickAdapter<CommonWord, BaseViewHolder>(R.layout.item_common_word) {
            override fun convert(holder: BaseViewHolder, item: CommonWord) {
                holder.setText(R.id.tvWord, item.content)
            }
        }.apply {
            setOnItemClickListener { _, _, position ->
                data[position].content?.let { listener?.onEmoSelected(it) }
            }
        }

    fun setMutableList(list: List<CommonWord>) {
        // toMutableList copies the list, so later edits to the caller's list do not reach the
        // adapter.
        wordAdapter.setNewInstance(list.toMutableList())
    }

    fun show(listener: IEmoticonSelectedListener, emoticon: Boolean) {
        this.listener = listener
        if (emoticon) {
            // 8 columns: the 36 codes plus delete make 37 cells, which fill four rows and put 5 in
            // the fifth.
            recyclerView.layoutManager = GridLayoutManager(context, 8)
            recyclerView.adapter = emoticonAdapter
        } else {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = wordAdapter
        }
    }
}
