/*
 * Top bar for the home list. The city and filter screens return results through activity-result
 * launchers, which pass them to the shared viewModel's searchCity and searchFilterSort. The order
 * tabs call searchType. The list fragment is chosen by role and added into flHomeList only when
 * none is there yet.
 */
package com.selrevio.talent.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import com.google.android.material.tabs.TabLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.FilterSortSlt
import com.selrevio.talent.vm.HomeViewModel

/**
 * 首页：城市、搜索和筛选入口，下面是职位列表（求职者、游客）或人才列表（企业）。
 * 列表与本页共用宿主Activity的HomeViewModel，城市和筛选的结果经它重新加载列表。
 */
class HomeFragment : ViewModelFragment<HomeViewModel>(R.layout.fragment_home) {

    override val viewModel: HomeViewModel by activityViewModels()

    private val isCompany get() = Constant.userType == "1"

    /**
     * Registered as a field so that registration happens while the fragment is being built, before
     * it starts, as the Activity Result API requires.
     */
    private val areaLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A result without data is ignored, even when it is RESULT_OK.
        val data = it.data ?: return@registerForActivityResult
        if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        requireView().findViewById<TextView>(R.id.tvCity).text =
            data.getStringExtra("EXTRA_KEY_SECOND").takeUnless { name -> name.isNullOrEmpty() } ?: "全国"
        viewModel.searchCity(data.getStringExtra("EXTRA_KEY"))
    }

    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Cancelling, or an extra that is not a FilterSortSlt, leaves the filter unchanged.
        if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        (it.data?.getSerializableExtra("EXTRA_KEY") as? FilterSortSlt)?.let { filter ->
            viewModel.searchFilterSort(filter)
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        val view = requireView()
        view.findViewById<TextView>(R.id.tvSearch).text = if (isCompany) "搜索人才" else "搜索职位/公司"
        view.findViewById<TextView>(R.id.tvCity).setOnClickListener {
            areaLauncher.launch(Intent(requireContext(), AreaSelectionActivity::class.java))
        }
        view.findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            HomeSearchActivity.startActivity(requireContext())
        }
        view.findViewById<TextView>(R.id.tvFilter).setOnClickListener {
            filterLauncher.launch(
                Intent(requireContext(), FilterActivity::class.java)
                    .putExtra("EXTRA_KEY", viewModel.getFilterSort())
            )
        }
        // 排序：推荐(ordertype 0)、最新(1)
        view.findViewById<TabLayout>(R.id.tabOrder).run {
            // "推荐" is added first and selected, so it becomes tab 0.
            listOf("推荐", "最新").forEach { addTab(newTab().setText(it), it == "推荐") }
            // Brings back the stored order. It runs before the listener is added, so this restore
            // does not trigger searchType.
            getTabAt(viewModel.getPosition())?.select()
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) = viewModel.searchType(tab.position)
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
        // After recreation the child fragment manager restores the list, so adding it again would
        // stack a second copy.
        if (childFragmentManager.findFragmentById(R.id.flHomeList) == null) {
            childFragmentManager.beginTransaction()
                .add(
                    R.id.flHomeList,
                    if (isCompany) CompanyFragment.newInstance(0) else HomeChildFragment.newInstance(0)
                )
                .commit()
        }
    }
}
