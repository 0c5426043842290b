/*
 * Shows the user's job applications as a paged list with pull-to-refresh and load-more, backed by
 * MineViewModel. Refresh and load-more both go through getApplyList. Each result arrives through
 * deliveryLiveData, which fills the adapter and then updates the load-more state and the refresh
 * spinner.
 */
package com.selrevio.talent.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.ui.home.company.PostDetailActivity
import com.selrevio.talent.vm.MineViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

//投递记录
class DeliveryActivity : ViewModelActivity<MineViewModel>(R.layout.activity_recycler_view) {
    companion object {
        /**
         * 启动
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, DeliveryActivity::class.java).singleTop())
        }
    }

    private val mAdapter = DeliveryAdapter(R.layout.item_delivery)

    override val viewModel: MineViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        titleBar.setTitleContent(getString(R.string.my_delivery))
        // Passing true asks for a fresh load, and the observer clears the old rows when the result
        // is page 1.
        refreshLayout.setOnRefreshListener { getApplyList(true) }

        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.apply {
            // Passes false, so the result is appended unless it comes back as page 1.
            mAdapter.loadMoreModule.setOnLoadMoreListener {
                getApplyList(false)
            }
            mAdapter.setOnItemClickListener { _, _, position ->
                val item = mAdapter.data[position];
                // Rows without a jobs_id ignore the tap.
                item.jobs_id?.let { job -> PostDetailActivity.startActivity(this@DeliveryActivity, job) }
            }
            // Skips inflating a second empty view if one is already set.
            if (!mAdapter.hasEmptyView()) {
                val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null)
                emptyView.findViewById<TextView>(R.id.tvContent).text = "暂无投递信息"
                mAdapter.setEmptyView(emptyView)
            }
            adapter = mAdapter
        }
    }

    override fun initData() {
        getApplyList(refresh = true)
    }

    private fun getApplyList(refresh: Boolean) {
        viewModel.getApplyList(refresh)
    }

    override fun initObserver() {
        super.initObserver()

        viewModel.deliveryLiveData.observe(this, {
            // For example, a refresh that returns page 1 drops all rows first, and page 2 adds its
            // list after the existing ones.
            if (it.page == 1) {
                mAdapter.data.clear()
            }
            mAdapter.data.addAll(it.list)
            mAdapter.quickLoadMore(it)
            // This runs for every result, load-more pages included, so the refresh indicator stops
            // after each response.
            refreshLayout.finishRefresh()
        })
    }
}
