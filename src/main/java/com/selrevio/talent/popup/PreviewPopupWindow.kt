/*
 * Shows a yes/no popup: confirm runs the callback and then closes the popup, while cancel only
 * closes it, so the callback runs at most once per tap of confirm.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import com.selrevio.talent.R
import razerdp.basepopup.BasePopupWindow

class PreviewPopupWindow(context: Context,
                         private val confirm: () -> Unit
) : BasePopupWindow(context) {
    init {
        setContentView(createPopupById(R.layout.popup_preview))
    }

    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            confirm()
            dismiss()
        }
        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }
}
