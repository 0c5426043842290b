package com.selrevio.talent.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selrevio.common.base.BaseActivity
import com.selrevio.talent.R

/**
 * 登录注册页
 */
class LoginActivity : BaseActivity(R.layout.activity_login) {

    override fun initUI(savedInstanceState: Bundle?) {
        // Without coverStatusBar the page starts below the status bar.
        findViewById<android.view.View>(R.id.flLogin).fitsSystemWindows =
            !intent.getBooleanExtra(EXTRA_COVER_STATUS_BAR, false)
    }

    companion object {
        private const val EXTRA_COVER_STATUS_BAR = "EXTRA_KEY"

        fun startActivity(context: Context, coverStatusBar: Boolean) {
            context.startActivity(
                Intent(context, LoginActivity::class.java)
                    .putExtra(EXTRA_COVER_STATUS_BAR, coverStatusBar)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
