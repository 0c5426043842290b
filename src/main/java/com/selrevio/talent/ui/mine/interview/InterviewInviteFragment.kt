/*
 * Shows a paged list of interview invites whose kind depends on the position argument: 0 requests
 * type 1, 1 requests type 2, and any other value loads nothing. Pull-to-refresh, onResume and
 * onHiddenChanged request page one, while the adapter's load-more asks for the next page. Every
 * result arrives through listLiveData, where the observer replaces or appends rows and stops the
 * refresh spinner.
 */
package com.selrevio.talent.ui.mine.interview

import android.os.Bundle
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.talent.R
import com.selrevio.talent.adapter.interview.InterviewInviteAdapter
import com.selrevio.talent.vm.InterviewViewModel

private const val EXTRA_KEY = "EXTRA_KEY"

/**
 * 面试邀请
 */
class InterviewInviteFragment :
    ViewModelFragment<InterviewViewModel>(R.layout.fragment_interview_invite) {
    companion object {
        fun newInstance(position: Int?) = InterviewInviteFragment().apply {
            // The position is stored under EXTRA_KEY and read back, with a default of 0, on every
            // load.
            arguments = bundleOf(EXTRA_KEY to position)
        }
    }

    private val mAdapter = InterviewInviteAdapter()

    override val viewModel: InterviewViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        // Same mapping as loadInitData(true); the spinner is stopped only when listLiveData emits.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            arguments?.getInt(EXTRA_KEY, 0)?.let {
                when (it) {
                    0 -> viewModel.getInterviewList(true, 1)
                    1 -> viewModel.getInterviewList(true, 2)
                    else -> {}
                }
            }
        }
        initRecyclerView()
    }

    fun initRecyclerView() {
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        mAdapter.setOnItemClickListener { _, _, position ->
            //个人面试详情
            PersonInterviewInfoActivity.startActivity(
                requireContext(), mAdapter.data[position].did ?: ""
            )
        }
        //加载更多
        mAdapter.loadMoreModule.setOnLoadMoreListener { loadInitData(false) }
        // The guard keeps a single empty view if initRecyclerView runs again.
        if (!mAdapter.hasEmptyView()) {
            mAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_list, null).apply {
                findViewById<TextView>(R.id.tvContent).text = "暂无数据"
            })
        }
        recyclerView.adapter = mAdapter
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment becomes visible, page one is requested afresh.
        if (!hidden) loadInitData(true)
    }

    override fun onResume() {
        super.onResume()
        loadInitData(true)
    }

    private fun loadInitData(refresh: Boolean) {
        // Example: position 1 with refresh false asks for the next page of type 2, and position 5
        // makes no call.
        arguments?.getInt(EXTRA_KEY, 0)?.let {
            when (it) {
                0 -> viewModel.getInterviewList(refresh, 1)
                1 -> viewModel.getInterviewList(refresh, 2)
                else -> {}
            }

        }
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.listLiveData.observe(this) {
            // Page 1 starts a fresh list, so old rows are dropped; later pages are appended.
            if (it.page == 1) mAdapter.data.clear()
            mAdapter.data.addAll(it.list)
            mAdapter.quickLoadMore(it)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
    }
}
