/*
 * Shows a message's delivery-status history as a timeline list inside a popup. The adapter is
 * created with the window, but it is only attached to the RecyclerView when setData runs, so
 * callers should call setData before showing the popup. The close icon dismisses the window.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.message.IMessageInfo
import com.selrevio.talent.entity.message.PostStatus
import razerdp.basepopup.BasePopupWindow

class ChatStatusPopupWindow(context: Context) : BasePopupWindow(context) {

    private val mAdapter = object : BaseQuickAdapter<PostStatus, BaseViewHolder>(R.layout.item_chat_status) {

        // Connector lines are hidden by position. With three items, row 0 hides line1, row 2 hides
        // line2, and row 1 keeps both. With one item, both lines are hidden.
        override fun convert(holder: BaseViewHolder, item: PostStatus) {
            holder.setText(R.id.tvContent, item.status_detail)
                .setGone(R.id.line1, holder.layoutPosition == 0)
                .setGone(R.id.line2, holder.layoutPosition == itemCount - 1)
                .setText(R.id.tvTime, item.status_time)
        }
    }

    init {
        setContentView(createPopupById(R.layout.popup_chat_status))
    }

    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.ivClose).setOnClickListener { dismiss() }
    }

    fun setData(message: IMessageInfo): ChatStatusPopupWindow {
        // The adapter gets a fresh mutable copy of status_list, so later edits to the list don't
        // reach the message.
        mAdapter.setNewInstance(message.status_list?.toMutableList())
        findViewById<RecyclerView>(R.id.rvStatus).adapter = mAdapter
        return this
    }
}
