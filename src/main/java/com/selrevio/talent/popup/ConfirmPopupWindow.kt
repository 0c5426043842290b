/*
 * A confirmation popup that can't be dismissed by an outside tap. Confirm runs the callback first
 * and then dismisses.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.selrevio.talent.R
import razerdp.basepopup.BasePopupWindow

class ConfirmPopupWindow(context: Context, private val confirm: () -> Unit) : BasePopupWindow(context) {
    init {
        setContentView(createPopupById(R.layout.popup_confirm))
    }

    override fun onViewCreated(contentView: View) {
        setOutSideTouchable(false)
        setOutSideDismiss(false)
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            confirm()
            dismiss()
        }
    }

    /**
     * Returns this so calls can be chained with show.
     */
    fun setContent(content: String): ConfirmPopupWindow {
        findViewById<TextView>(R.id.tvContent).text = content
        return this@ConfirmPopupWindow
    }
}
