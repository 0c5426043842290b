/*
 * Puts a search box above two tabs of a company's test invitations. A search action closes the
 * keyboard, then writes isSearch and the trimmed name into the view model the tabs share. initData
 * sets a first value only when none exists, so a recreated screen keeps the search it had.
 */
package com.selrevio.talent.ui.tests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.vm.TestsViewModel
import razerdp.util.KeyboardUtils

/**
 * A company's test invitations, under way and completed. The tabs share this activity's view
 * model; each searched name (empty at start) reloads both lists.
 */
class CompanyPsyListActivity : ViewModelActivity<TestsViewModel>(R.layout.activity_company_psy_list) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CompanyPsyListActivity::class.java).singleTop())
        }
    }

    override val viewModel: TestsViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        // Other editor actions return false and are left to the default handling.
        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { view, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            KeyboardUtils.close(this)
            // Whitespace-only text counts as no search and is also sent trimmed, so isSearch and
            // the posted name agree.
            viewModel.isSearch = view.text.isNotBlank()
            viewModel.searchPsyLiveData.value = view.text.toString().trim()
            true
        }
        val titles = resources.getStringArray(R.array.psy_page)
        findViewById<ViewPager2>(R.id.pager).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = titles.size
            // Position 0 is the under-way list; every other position is the completed one.
            override fun createFragment(position: Int): Fragment =
                if (position == 0) CompanyPsyOngoingFragment.newInstance() else CompanyPsyCompletedFragment.newInstance()
        }
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), findViewById(R.id.pager)) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    override fun initData() {
        // The first value starts the first load of both lists.
        if (viewModel.searchPsyLiveData.value == null) viewModel.searchPsyLiveData.value = ""
    }
}
