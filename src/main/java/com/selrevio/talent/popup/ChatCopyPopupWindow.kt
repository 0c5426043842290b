/*
 * Offers copy and delete for one chat item that setData stores. Copy passes the item's m_contents
 * to the context's clipData extension. Delete dismisses and then hands the item to the optional
 * confirm callback.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import com.selrevio.common.extension.clipData
import com.selrevio.talent.R
import com.selrevio.talent.entity.message.IContent
import razerdp.basepopup.BasePopupWindow

class ChatCopyPopupWindow(context: Context, private val confirm: ((iContent: IContent) -> Unit)? = null) : BasePopupWindow(context) {

    override fun onViewCreated(contentView: View) {
        contentView.run {
            findViewById<View>(R.id.tvCopy).setOnClickListener {
                iContent?.let { this@ChatCopyPopupWindow.context.clipData(it.m_contents) }
                dismiss()
            }
            findViewById<View>(R.id.tvDelete).setOnClickListener {
                dismiss()
                iContent?.let { it1 -> confirm?.invoke(it1) }
            }
        }
    }

    /**
     * Stays null until setData is called, and then both buttons only dismiss.
     */
    private var iContent: IContent? = null

    init {
        setContentView(createPopupById(R.layout.popup_chat_copy))
    }

    /**
     * Returns this so the call can be chained before showing the popup.
     */
    fun setData(item: IContent): ChatCopyPopupWindow {
        iContent = item
        return this
    }
}
