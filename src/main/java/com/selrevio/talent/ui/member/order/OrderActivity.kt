package com.selrevio.talent.ui.member.order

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
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.vm.MemberViewModel

/**
 * 我的订单: one OrderFragment page per order status; the tab titles carry the counts.
 */
class OrderActivity : ViewModelActivity<MemberViewModel>(R.layout.activity_order) {

    override val viewModel: MemberViewModel by viewModels()

    // Each title holds a slot for its count, in the page order OrderFragment maps to statuses.
    private var titles = arrayOf<String>()

    override fun initUI(savedInstanceState: Bundle?) {
        // Read before the adapter is set, because getItemCount and the tab titles both index this
        // array. Each entry is a format string; it shows "0" until the counts arrive.
        titles = resources.getStringArray(R.array.order_page)
        findViewById<ViewPager2>(R.id.pager).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = titles.size
            override fun createFragment(position: Int): Fragment = OrderFragment.newInstance(position)
        }
        TabLayoutMediator(findViewById(R.id.tabLayout), findViewById(R.id.pager)) { tab, position ->
            tab.text = String.format(titles[position], "0")
        }.attach()
    }

    /**
     * Called by the pages after each load, so the counts follow the lists.
     */
    fun getOrderTypeCount() {
        viewModel.orderTypeCount()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.orderTypeCountLiveData.observe(this) {
            // Must follow the page order of order_page: all, wait_pay, pay_confirm, paid, cancel.
            // For example, wait_pay 3 puts 3 into tab 1's title. A title past the fifth keeps "0"
            // through getOrNull.
            val counts = arrayOf(it.all, it.wait_pay, it.pay_confirm, it.paid, it.cancel)
            val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
            titles.forEachIndexed { i, title ->
                tabLayout.getTabAt(i)?.text = String.format(title, counts.getOrNull(i) ?: "0")
            }
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, OrderActivity::class.java).singleTop())
        }
    }
}
