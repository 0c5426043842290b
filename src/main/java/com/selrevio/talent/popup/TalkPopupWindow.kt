/*
 * Asks the user to confirm a switch and, after dismissing, calls the required no-argument confirm
 * callback. The two setConfirm overloads only fill the content text, one composing it from the
 * original and current titles and one taking ready-made text; both return this for chaining.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.selrevio.talent.R

import razerdp.basepopup.BasePopupWindow

class TalkPopupWindow(context: Context, private val confirm: () -> Unit) : BasePopupWindow(context) {

    init {
        setContentView(createPopupById(R.layout.popup_talk))
    }

    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            confirm()
        }
    }

    fun setConfirm(original: String, now: String): TalkPopupWindow {
        // An empty now selects the wording that names only original. Any other value is quoted
        // alongside original.
        if (now == "")
            findViewById<TextView>(R.id.tvContent).text = "您正在与该企业沟通的职位已被删除，是否确认更换为【${original}】？"
        else
            findViewById<TextView>(R.id.tvContent).text = "您正在与该企业沟通【$now】，是否确认更换为【${original}】？"
        return this
    }

    fun setConfirm(content: String): TalkPopupWindow {
        findViewById<TextView>(R.id.tvContent).text = content
        return this
    }
}
