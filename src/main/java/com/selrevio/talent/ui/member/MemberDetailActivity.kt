/*
 * Shows a paged list of membership log entries, each with a value and a time. initData and
 * pull-to-refresh request the first page with refresh set to true, and the adapter's load-more
 * listener requests later pages with false. MemberViewModel posts each page to setMealLiveData.
 * The observer clears the rows when the page number is 1, appends the new rows, passes the page to
 * quickLoadMore for load-more state and ends the refresh animation.
 */
package com.selrevio.talent.ui.member

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.SetMealDetail
import com.selrevio.talent.vm.MemberViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class MemberDetailActivity :
    ViewModelActivity<MemberViewModel>(R.layout.activity_recycler_view) {

    override val viewModel by viewModels<MemberViewModel>()
    // Implementing LoadMoreModule gives the adapter the loadMoreModule that initRecyclerView uses
    // for paging.
    private val mAdapter = object :
        BaseQuickAdapter<SetMealDetail, BaseViewHolder>(R.layout.item_member_detail),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: SetMealDetail) {
            // Each row shows only log_value and log_addtime from the entry.
            holder.setText(R.id.tvContent, item.log_value)
                .setText(R.id.tvTime, item.log_addtime)
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        titleBar.setTitleContent(getString(R.string.member_detail))
        refreshLayout.setOnRefreshListener { mySetMealDetail(true) }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.apply {
            mAdapter.loadMoreModule.setOnLoadMoreListener { mySetMealDetail(false) }
            // The empty view is set only if none exists yet, so it is not replaced.
            if (!mAdapter.hasEmptyView()) {
                val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null)
                emptyView.findViewById<TextView>(R.id.tvContent).text = "暂无数据"
                mAdapter.setEmptyView(emptyView)
            }
            adapter = mAdapter
        }
    }

    override fun initData() {
        mySetMealDetail(true)
    }

    // Both refresh and load-more go through here; how the page number moves forward is up to
    // MemberViewModel.
    private fun mySetMealDetail(refresh: Boolean) {
        viewModel.mySetMealDetail(refresh)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.setMealLiveData.observe(this) {
            mAdapter.run {
                // Example: page 1 replaces any rows already shown, and a later page of 10 entries
                // adds them after the existing rows.
                if (it.page == 1) data.clear()
                data.addAll(it.list)
                quickLoadMore(it)
            }
            // Runs for every result, so the refresh spinner stops whether a refresh or a load-more
            // brought the data.
            refreshLayout.finishRefresh()
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(context, MemberDetailActivity::class.java).singleTop()
            )
        }
    }

}
