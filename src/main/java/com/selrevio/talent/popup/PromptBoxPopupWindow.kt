/*
 * Shows a two-button prompt whose confirm button reports a caller-supplied position back through
 * the optional callback. The init block installs the layout and onViewCreated wires the buttons.
 * Call setConfirm before the user confirms, because the callback fires only once a position is
 * stored.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.selrevio.talent.R

import razerdp.basepopup.BasePopupWindow

class PromptBoxPopupWindow(context: Context, private val confirm: ((Int) -> Unit)? = null) : BasePopupWindow(context) {
    /**
     * Stays null until setConfirm runs; while it is null, tapping confirm only dismisses the
     * window.
     */
    private var position: Int? = null

    init {
        setContentView(createPopupById(R.layout.popup_prompt_box))
    }

    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            // The window is dismissed first, so the callback runs after closing has begun.
            dismiss()
            position?.let { confirm?.invoke(it) }
        }
    }

    fun setConfirm(content: String, confirm: String, position: Int): PromptBoxPopupWindow {
        this.position = position
        findViewById<TextView>(R.id.tvContent).text = content
        findViewById<TextView>(R.id.tvConfirm).text = confirm
        return this
    }
}
