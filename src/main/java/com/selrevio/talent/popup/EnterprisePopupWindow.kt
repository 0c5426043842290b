/*
 * A popup that blocks outside dismissal and confirms a granted membership. setContent fills the
 * count, name and expiry into fixed text templates, and confirm runs the callback before
 * dismissing.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.selrevio.talent.R
import razerdp.basepopup.BasePopupWindow

class EnterprisePopupWindow(context: Context, private val confirm: () -> Unit) : BasePopupWindow(context) {
    init {
        setContentView(createPopupById(R.layout.popup_enterprise))
    }

    override fun onViewCreated(contentView: View) {
        setOutSideTouchable(false)
        setOutSideDismiss(false)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            confirm()
            dismiss()
        }
    }

    fun setContent(receive: String, name: String, expired: String): EnterprisePopupWindow {
        // receive is put into the text as given, with no number parsing or formatting.
        findViewById<TextView>(R.id.tvReceive).text = "已为您领取${receive}天$name"
        findViewById<TextView>(R.id.tvExpired).text = "会员将于${expired}过期"
        return this@EnterprisePopupWindow
    }

}
