/*
 * Shows a user's job posts on two swipeable tabs whose titles carry live counts, and gates
 * creating a new post on the remaining job quota. initUI loads the tab titles and then builds the
 * pager. initData asks the view model for job numbers, and the numberLiveData observer rewrites
 * every tab title from the result. A PostModifyEvent on the bus triggers that same refresh. When
 * no quota is left, the add button fetches the member's package instead, and memberLiveData opens
 * an upgrade popup leading to SetMealActivity.
 */
package com.selrevio.talent.ui.mine.post

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PostModifyEvent
import com.selrevio.common.extension.singleTop
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.member.SetMealActivity
import com.selrevio.talent.vm.PostViewModel

class PostManageActivity : ViewModelActivity<PostViewModel>(R.layout.activity_post_manage) {

    override fun initUI(savedInstanceState: Bundle?) {
        findViewById<TitleBar>(R.id.titleBar).setRightDrawableResId(R.mipmap.resume_add)
        findViewById<TitleBar>(R.id.titleBar).setRightClickListener {
            // If the counts have not arrived yet, the value is null and a tap does nothing.
            viewModel.numberLiveData.value?.apply {
                if (jobs_num_left == 0) {
                    //剩余职位数为0时查询当前套餐
                    viewModel.mySetMeal()
                } else {
                    PostNewActivity.startActivity(this@PostManageActivity)
                }
            }
        }
        // titles must be filled before initViewPage, because getItemCount and the tab titles read
        // it; an empty array gives a pager with no pages.
        titles = resources.getStringArray(R.array.post_manage_page)
        initViewPage()
    }

    override fun initData() {
        viewModel.jobNumber()
    }

    /**
     * Public hook that re-requests the counts, exactly as initData does.
     */
    fun jobNumber() {
        initData()
    }

    private fun initViewPage() {
        findViewById<ViewPager2>(R.id.pager).run {
            adapter = object : FragmentStateAdapter(this@PostManageActivity) {
                override fun getItemCount() = titles.size
                override fun createFragment(position: Int): Fragment {
                    // Only position 1 gets the closed-posts fragment; position 0 and any extra
                    // title position get the issue fragment.
                    return when (position) {
                        1 -> {
                            PostCloseFragment.newInstance()
                        }
                        else -> {
                            PostIssueFragment.newInstance()
                        }
                    }
                }
            }
        }
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabLayout), findViewById(R.id.pager)
        ) { tab, position ->
            tab.text = String.format(titles[position], "0")
        }.attach()
    }

    override fun initObserver() {
        super.initObserver()
        LiveDataBus.toObserve(PostModifyEvent::class.java).observe(this) { initData() }
        viewModel.numberLiveData.observe(this) {
            var position = 0
            // Tabs are matched to the titles by index, so each string in post_manage_page must
            // hold a format slot that takes the count.
            for (title in titles) {
                val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)
                // For example, with jobs_num = 5 and jobs_num_tmp = 2, tab 0 reads 5 and every
                // later tab reads 2; a missing tab is skipped by the safe call.
                val count = if (position == 0) it.jobs_num else it.jobs_num_tmp
                tab?.text = String.format(title, count)
                position++
            }
        }
        viewModel.memberLiveData.observe(this) {
            // The package name is null when my_meal is absent; confirming the popup opens
            // SetMealActivity.
            popupTips.setConfirm(getString(R.string.post_member_tips_format, it.my_meal?.setmeal_name), "立即升级", 0).showPopupWindow()
        }
    }

    /**
     * Created on first use, so a single popup instance is reused for every upgrade prompt.
     */
    private val popupTips by lazy {
        TipsPopupWindow(this) {
            SetMealActivity.startActivity(this@PostManageActivity)
        }
    }
    override val viewModel: PostViewModel by viewModels()
    var titles = arrayOf<String>()
    companion object {
        // The intent is marked single-top before launching.
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(
                    context, PostManageActivity::class.java
                ).singleTop()
            )
        }
    }
}
