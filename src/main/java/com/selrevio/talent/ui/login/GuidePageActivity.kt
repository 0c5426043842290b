/*
 * Shows a three-page swipeable guide with a linked page indicator, and may open
 * AllowAgreementPopupWindow first. initUI reads the shared Constant flags to decide on the popup
 * before it builds the pager. The guide ends either through the popup's code 0 or through the last
 * page's button.
 */
package com.selrevio.talent.ui.login

import android.os.Bundle

import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.widget.indicator.BannerIndicator
import com.selrevio.talent.R
import com.selrevio.talent.popup.AllowAgreementPopupWindow

/**
 *  引导页
 */
class GuidePageActivity: ViewModelActivity<BaseViewModel>(R.layout.activity_guide_page) {

    override val viewModel: BaseViewModel by viewModels()

    /**
     * Created lazily, so only when the popup condition holds. Code 0 finishes the activity; code 1
     * sets Constant.isAllowAgreement false, so the check in initUI fails afterwards.
     */
    private val popupWindow by lazy {
        AllowAgreementPopupWindow(this) {
            when (it) {
                0 -> {
                    finish()
                }
                1 -> {
                    Constant.isAllowAgreement = false
                }
            }
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        if (Constant.first == false && Constant.isAllowAgreement == true) {
            popupWindow.showPopupWindow()
        }
        initViewPage()
    }

    private fun initViewPage() {
        findViewById<ViewPager2>(R.id.viewPager).adapter = object : FragmentStateAdapter(this) {

            override fun createFragment(position: Int): Fragment {
                // Position 0, and any index other than 1 or 2, falls back to GuideOneFragment.
                return when (position) {
                    1 -> GuideTwoFragment()
                    2 -> GuideThreeFragment()
                    else -> GuideOneFragment()
                }
            }

            override fun getItemCount(): Int = 3

        }
        findViewById<BannerIndicator>(R.id.indicator).setUpWidthViewPager(findViewById(R.id.viewPager))
    }
}
