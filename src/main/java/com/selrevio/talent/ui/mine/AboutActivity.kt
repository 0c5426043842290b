/*
 * Shows the app's version name and opens the privacy policy page in the in-app WebViewActivity
 * when its label is tapped.
 */
package com.selrevio.talent.ui.mine

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import com.blankj.utilcode.util.AppUtils
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.talent.R
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.vm.MineViewModel

class AboutActivity : ViewModelActivity<MineViewModel>(R.layout.activity_about) {
    override val viewModel by viewModels<MineViewModel>()

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        findViewById<TextView>(R.id.tvVersionName).run {
            // The label string and the installed version name are joined with no separator, so any
            // spacing must come from the string resource.
            text = getString(R.string.version_name) + AppUtils.getAppVersionName()
        }
        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            WebViewActivity.load(
                this,
                "https://www.privacy-portal.example/mobile/index/members_conceal.html"
            )
        }
    }

}
