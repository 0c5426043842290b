/*
 * Offers four share targets and reports the tapped one to the optional callback as an index:
 * friend 0, circle 1, space 2, weibo 3. Each click invokes the callback first and then dismisses
 * the window; with no callback, a click only dismisses.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View

import com.selrevio.talent.R

import razerdp.basepopup.BasePopupWindow

class SharePopupWindow(context: Context, private val confirm: ((Int) -> Unit)? = null) : BasePopupWindow(context) {
    init {
        setContentView(createPopupById(R.layout.popup_share))
    }

    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.friend).setOnClickListener { confirm?.invoke(0); dismiss() }
        findViewById<View>(R.id.circle).setOnClickListener { confirm?.invoke(1); dismiss() }
        findViewById<View>(R.id.space).setOnClickListener { confirm?.invoke(2); dismiss() }
        findViewById<View>(R.id.weibo).setOnClickListener { confirm?.invoke(3); dismiss() }
    }
}
