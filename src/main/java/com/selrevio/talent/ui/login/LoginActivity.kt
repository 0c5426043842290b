/*
 * Hosts the login and register pages, which share this LoginViewModel. Each emission of
 * loginLiveData counts as a finished login. It starts the IM login on a background thread, opens
 * MainActivity and closes this page. startActivity adds NEW_TASK, so callers without an Activity
 * context can open it.
 */
package com.selrevio.talent.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.talent.R
import com.selrevio.talent.ui.main.MainActivity
import com.selrevio.talent.vm.LoginViewModel

/**
 * 登录注册页：密码登录、验证码登录和注册三个页面共用这里的LoginViewModel
 */
class LoginActivity : ViewModelActivity<LoginViewModel>(R.layout.activity_login) {

    override val viewModel: LoginViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        // Without coverStatusBar the page starts below the status bar.
        findViewById<View>(R.id.flLogin).fitsSystemWindows = !intent.getBooleanExtra(EXTRA_COVER_STATUS_BAR, false)
    }

    override fun initObserver() {
        super.initObserver()
        // Every emission, whatever its value, moves on to the main screen.
        viewModel.loginLiveData.observe(this) {
            // The socket connects blocking, so the IM login runs off the main thread.
            Thread { JWebSocketService.getInstance().loginIM() }.start()
            MainActivity.startActivity(this)
            // Closing here keeps Back on the main screen from returning to login.
            finish()
        }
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
