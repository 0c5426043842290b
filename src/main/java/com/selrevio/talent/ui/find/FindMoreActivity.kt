/*
 * The tab bar drives the page. The first tab has no tag, so selecting it passes null to
 * showCategory. Each category tab carries its id, and showCategory replaces the single fragment in
 * flNews with one for that id. Categories come from newsSort through sortLiveData.
 */
package com.selrevio.talent.ui.find

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.google.android.material.tabs.TabLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.talent.R
import com.selrevio.talent.vm.FindViewModel
import kotlinx.android.synthetic.main.activity_find_more.*

/**
 * 职场资讯：一个"全部"标签加上各资讯分类，每次只放一个FindMoreFragment，
 * 因为它们共用本页的FindViewModel和其列表。
 */
class FindMoreActivity : ViewModelActivity<FindViewModel>(R.layout.activity_find_more) {

    override val viewModel: FindViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The tag is null for "全部", so FindMoreFragment gets no category.
            override fun onTabSelected(tab: TabLayout.Tab) = showCategory(tab.tag as String?)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Selecting the "全部" tab shows the news of every category.
        tabLayout.addTab(tabLayout.newTab().setText("全部"), true)
    }

    override fun initData() {
        // Requests the categories; the observer in initObserver builds their tabs.
        viewModel.newsSort()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.sortLiveData.observe(this) { list ->
            // Keeps the "全部" tab and rebuilds the category tabs after it.
            while (tabLayout.tabCount > 1) tabLayout.removeTabAt(1)
            // Tabs are added unselected, so rebuilding them does not change the fragment on
            // screen.
            list.forEach { tabLayout.addTab(tabLayout.newTab().setText(it.categoryname).setTag(it.id), false) }
        }
    }

    private fun showCategory(catId: String?) {
        // replace keeps exactly one fragment in flNews. commit runs later, not right away.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flNews, FindMoreFragment.newInstance(catId))
            .commit()
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, FindMoreActivity::class.java))
        }
    }
}
