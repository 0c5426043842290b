/*
 * Shows a web page with an optional title in an activity that callers open only through the
 * companion load method, which passes both values as intent extras. initUI puts the title on the
 * title bar and initData loads the URL. Leaving by the title bar's back button or the system back
 * key opens a confirmation popup while the web view reports isStart, and otherwise closes at once.
 */
package com.selrevio.talent.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.selrevio.common.base.BaseActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.popup.TipsPopupWindow
import kotlinx.android.synthetic.main.activity_web.*

class WebViewActivity : BaseActivity(R.layout.activity_web) {

    // Created on first use; confirming in the popup finishes the activity.
    private val finishPopup by lazy {
        TipsPopupWindow(this) { finish() }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        titleWeb.setTitleContent(intent.getStringExtra("EXTRA_KEY_THIRD"))
        titleWeb.setLeftClickListener {
            // Same exit rule as onBackPressed, so a change to one should be made to the other.
            if (webView.isStart) finishPopup.setConfirm(
                "退出后可在我的—心理测评记录中继续本次评测，是否确认退出？", "退出", 0
            ).showPopupWindow()
            else finish()
        }
    }

    override fun initData() {
        // When the URL extra is missing, nothing is loaded or logged.
        intent.getStringExtra("EXTRA_KEY")?.also {
            webView.loadUrl(it)
            Log.e("weburl", it)
        }
    }

    override fun onBackPressed() {
        if (webView.isStart) finishPopup.setConfirm(
            "退出后可在我的—心理测评记录中继续本次评测，是否确认退出？", "退出", 0
        ).showPopupWindow()
        else finish()
    }

    companion object {
        fun load(context: Context, url: String, title: String? = null) {
            // An empty URL starts no activity.
            if (url.isEmpty()) return
            // NEW_TASK lets callers pass a non-activity Context, and a null title is sent as an
            // empty string.
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra("EXTRA_KEY", url)
                    .putExtra("EXTRA_KEY_THIRD", title ?: "")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .singleTop()
            )
        }
    }

}
