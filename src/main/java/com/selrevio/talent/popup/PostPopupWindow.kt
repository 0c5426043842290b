/*
 * Shows an action sheet for a post that reports the chosen action as an int code: 0 from tvClose,
 * 1 from tvEdit. Cancel only dismisses without calling confirm.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.selrevio.talent.R
import razerdp.basepopup.BasePopupWindow

class PostPopupWindow(context: Context,
                      private val confirm: ((Int) -> Unit)? = null
) : BasePopupWindow(context) {
    init {
        setContentView(createPopupById(R.layout.popup_post_edit))
    }

    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.tvClose).setOnClickListener {
            confirm?.invoke(0)
            dismiss()
        }
        findViewById<View>(R.id.tvEdit).setOnClickListener {
            confirm?.invoke(1)
            dismiss()
        }

        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Only display "1" labels the button close_post; any other value, empty included, shows
     * open_post. Code 0 is sent either way, so the caller must use the current state to decide
     * which way to switch.
     */
    fun setData(display: String): PostPopupWindow {
        findViewById<TextView>(R.id.tvClose).text = when(display) {
            "1" -> context.getString(R.string.close_post)
            else -> context.getString(R.string.open_post)
        }
        return this
    }
}
