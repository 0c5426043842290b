/*
 * A yes/no tips popup whose text and confirm action depend on the type code. setData stores the
 * type and optional content, then picks the message. On confirm, the delete type sends the content
 * to the delete callback, and any other type sends the type to the confirm callback. The window is
 * dismissed either way.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.selrevio.talent.R
import com.selrevio.talent.entity.message.IContent
import razerdp.basepopup.BasePopupWindow

class ChatTipsPopupWindow(context: Context, private val confirm: (Int) -> Unit, private val delete: (IContent) -> Unit) :
    BasePopupWindow(context) {

    private var iContent: IContent? = null
    private var type: Int? = null

    init {
        setContentView(createPopupById(R.layout.popup_tips))
    }

    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            // If setData was never called, type is null, so neither callback runs and the click
            // only dismisses.
            if (type == TIPS_DELETE) {
                // With the delete type, nothing is called if no content was supplied.
                iContent?.let(delete)
            } else {
                this@ChatTipsPopupWindow.type?.let(confirm)
            }
            dismiss()
        }
        findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }
    }

    fun setData(type: Int, iContent: IContent? = null): ChatTipsPopupWindow {
        this@ChatTipsPopupWindow.type = type
        this@ChatTipsPopupWindow.iContent = iContent
        setContent(type)
        return this@ChatTipsPopupWindow
    }

    /**
     * Any code other than the three known ones falls back to R.string.tips.
     */
    private fun setContent(type: Int) {
        findViewById<TextView>(R.id.tvContent).text = context.getString(
            when (type) {
                TIPS_DELETE -> R.string.delete_message
                TIPS_UNINTERESTED -> R.string.interested_tips
                TIPS_MODIFY -> R.string.cancel_uninterested
                else -> R.string.tips
            }
        )
    }
}
