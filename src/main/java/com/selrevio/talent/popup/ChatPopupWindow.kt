/*
 * Shows a bottom menu of chat actions. Each action button passes one of the TYPE_ constants to
 * confirm and then dismisses, while cancel only dismisses. setData fills in the start time and the
 * job status. It also picks which actions appear from Constant.userType and
 * jobInfo.is_uninterested.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.selrevio.common.config.Constant
import com.selrevio.talent.R
import com.selrevio.talent.entity.message.IMessageInfo
import razerdp.basepopup.BasePopupWindow

class ChatPopupWindow(context: Context, private val confirm: (type: Int) -> Unit) : BasePopupWindow(context) {

    init {
        setContentView(createPopupById(R.layout.popup_chat_bottom))
    }

    override fun onViewCreated(contentView: View) {
        contentView.run {
            findViewById<View>(R.id.tvStatus).setOnClickListener {
                confirm.invoke(TYPE_STATUS)
                dismiss()
            }
            findViewById<View>(R.id.tvChange).setOnClickListener {
                confirm.invoke(TYPE_CHANGE)
                dismiss()
            }
            findViewById<View>(R.id.tvUninterested).setOnClickListener {
                confirm.invoke(TYPE_UNINTERESTED)
                dismiss()
            }
            findViewById<View>(R.id.tvEvaluation).setOnClickListener {
                confirm.invoke(TYPE_EVALUATION)
                dismiss()
            }
            findViewById<View>(R.id.tvCancel).setOnClickListener {
                dismiss()
            }
        }
    }

    private var type: Int? = null
    private var position: Int? = null

    fun setData(message: IMessageInfo): ChatPopupWindow {
        // Reads views from the content view set in init, so this can run before the popup is
        // shown.
        contentView.run {
            findViewById<TextView>(R.id.tvTime).text = "开始沟通时间：${message.addtime_text2}"
            findViewById<TextView>(R.id.tvStatus).text = "职位状态：${message.cur_status?.status_cn}"
            findViewById<View>(R.id.tvChange).visibility = if (Constant.userType == "1") View.VISIBLE else View.GONE
            // A null jobInfo makes the comparison null != "1", which is true, so userType "1" with
            // no job info still shows this item.
            findViewById<View>(R.id.tvEvaluation).visibility = if (Constant.userType == "1" && message.jobInfo?.is_uninterested != "1") View.VISIBLE else View.GONE
            // Shown only when userType isn't "1" and is_uninterested equals "0". For example,
            // userType "2" with "0" gives VISIBLE, and a null jobInfo hides it.
            findViewById<View>(R.id.tvUninterested).visibility = if (Constant.userType == "1" || message.jobInfo?.is_uninterested != "0") View.GONE else View.VISIBLE
        }
        return this
    }
}

/**
 * These distinct values, 1 to 4, tell the confirm callback which button was pressed.
 */
const val TYPE_STATUS = 1
const val TYPE_CHANGE = 2
const val TYPE_UNINTERESTED = 3
const val TYPE_EVALUATION = 4
