/*
 * Shows a consent popup that touches outside the window can't close. Its two buttons report a
 * choice through selection, 0 or 1, and then dismiss. The agreement text holds one clickable span
 * that opens a web page in WebViewActivity.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.View
import android.widget.TextView
import com.selrevio.common.kit.span.ClickMovementMethod
import com.selrevio.common.kit.span.CustomClickSpan
import com.selrevio.talent.R
import com.selrevio.talent.ui.main.WebViewActivity
import razerdp.basepopup.BasePopupWindow

class AllowAgreementPopupWindow(context: Context, val selection: (Int) -> Unit) :
        BasePopupWindow(context) {
    init {
        setContentView(createPopupById(R.layout.popup_allow_agreement))
    }

    override fun onViewCreated(contentView: View) {
        // With both outside settings off, the popup closes only through one of the two buttons.
        setOutSideTouchable(false)
        setOutSideDismiss(false)
        contentView.run {
            findViewById<TextView>(R.id.tvNotinUse).setOnClickListener {
                selection.invoke(0)
                dismiss()
            }
            findViewById<TextView>(R.id.tvAllow).setOnClickListener {
                selection.invoke(1)
                dismiss()
            }
            with(findViewById<TextView>(R.id.tvAgreement)) {
                // A TextView only passes taps to click spans once a movement method is set, so the
                // span below would not react without this line.
                this.movementMethod = ClickMovementMethod.getInstance()
                this.text = SpannedString(SpannableStringBuilder().run {
                    append("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于为了向您提供即时通讯、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在“设置”中查看、变更、删除个人信息并管理您的授权。 您可阅读")
                    val clickSpan = CustomClickSpan({
                        WebViewActivity.load(
                                this@with.context,
                                "https://www.jobsite.example/mobile/index/members_conceal.html"
                        )
                    }, R.color.R23)
                    // The length is read before the title is appended, so the span covers exactly
                    // the bracketed title. For a prefix of n characters, the span is [n, n + title
                    // length).
                    val start = length
                    append("《用户协议及隐私政策》")
                    // With INCLUSIVE_EXCLUSIVE, text inserted at the start joins the span and text
                    // appended at the end does not, so the closing sentence stays unclickable.
                    setSpan(clickSpan, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    append("了解详细信息。如您同意，请点击“同意”开始接受我们的服务。")
                    // The run block returns the builder itself, so it becomes the text.
                    this
                })
            }
        }
    }
}
