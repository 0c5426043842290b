/*
 * Shows a job seeker's tests as two tabs titled from psy_page, the same titles the company list
 * uses. This activity keeps no view model of its own.
 */
package com.selrevio.talent.ui.tests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.selrevio.common.base.BaseActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R

/**
 * A job seeker's psychological tests: under way and completed; each fragment loads its own list.
 */
class PersonPsyListActivity : BaseActivity(R.layout.activity_person_psy_list) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PersonPsyListActivity::class.java).singleTop())
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        // There is one page per title, so the pager's size follows the array.
        val titles = resources.getStringArray(R.array.psy_page)
        findViewById<ViewPager2>(R.id.pager).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = titles.size
            // Position 0 builds the under-way fragment, and every other position builds the
            // completed one.
            override fun createFragment(position: Int): Fragment =
                if (position == 0) PersonPsyOngoingFragment.newInstance() else PersonPsyCompletedFragment.newInstance()
        }
        // attach() must follow the adapter assignment above, or the mediator fails.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), findViewById(R.id.pager)) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }
}
