/*
 * A splash screen that starts a countdown in the base view model and, when the countdown ends,
 * opens either the guide page or the main screen, then finishes.
 */
package com.selrevio.talent.ui.login

import android.content.Intent
import androidx.activity.viewModels
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.ui.main.MainActivity

class SplashActivity : ViewModelActivity<BaseViewModel>(R.layout.activity_splash) {

    override val viewModel: BaseViewModel by viewModels()

    override fun initData() {
        viewModel.countdown(1500L, 500L)
    }

    override fun initObserver() {

        // When the activity was only brought to the front of an existing task, it closes at once
        // and skips the countdown observer.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT > 0) {
            return finish()
        }

        super.initObserver()

        viewModel.countdownLiveData.observe(this, {
            // A negative value marks the end of the countdown. A first flag that is false or null
            // leads to the guide page.
            if (it < 0) {
                if (Constant.first != true) {
                    startActivity(Intent(this, GuidePageActivity::class.java).singleTop())
                    finish()
                } else {
                    MainActivity.startActivity(this, false)
                    finish()
                }
            }
        })
    }

}
