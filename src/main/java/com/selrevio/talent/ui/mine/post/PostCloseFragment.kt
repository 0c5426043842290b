/*
 * Lists job posts fetched through PostViewModel.jobList with the status "2" in a pull-to-refresh
 * recycler view that loads more pages as the user scrolls. initUI wires the refresh and load-more
 * listeners, initData asks for a refreshed list, and the listLiveData observer merges each
 * delivered page into the adapter. Page 1 replaces the adapter contents, and later pages are
 * appended. A PostModifyEvent on LiveDataBus reloads the list, and tapping a row opens
 * PostNewActivity with that post's id.
 */
package com.selrevio.talent.ui.mine.post

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PostModifyEvent
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.ManagePost
import com.selrevio.talent.vm.PostViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class PostCloseFragment : ViewModelFragment<PostViewModel>(R.layout.fragment_recycler_view) {

    private val mAdapter =
        object : BaseQuickAdapter<ManagePost, BaseViewHolder>(R.layout.item_post_close),
            LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: ManagePost) {
                holder.setText(R.id.tvName, item.jobs_name)
                    .setText(R.id.tvAddress, item.district_cn)
                    .setText(R.id.tvSalary, item.wage_cn)
                    .setText(R.id.tvIssueTime, "发布时间：${item.addtime}")
                    .setText(R.id.tvRefreshTime, "刷新时间：${item.refreshtime}")
            }
        }

    override val viewModel: PostViewModel by viewModels()

    companion object {
        fun newInstance(): PostCloseFragment {
            return PostCloseFragment()
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        refreshLayout.setOnRefreshListener {
            // Pull-to-refresh and the initial load both pass refresh = true, while the load-more
            // listener passes false.
            jobList(true)
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            jobList(false)
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            PostNewActivity.startActivity(requireContext(), mAdapter.data[position].id)
        }
        // The adapter is a field, so it outlives the fragment's view; this guard stops a second
        // empty view from being set when the view is rebuilt.
        if (!mAdapter.hasEmptyView()) {
            val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null)
            emptyView.findViewById<TextView>(R.id.tvContent).text = "暂无数据"
            mAdapter.setEmptyView(emptyView)
        }
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        jobList(true)
    }

    // "2" selects the closed posts
    private fun jobList(refresh: Boolean) {
        viewModel.jobList(refresh, "2")
    }

    override fun initObserver() {
        super.initObserver()
        // Any post modification reloads the list from a refresh, so edits elsewhere show up here.
        LiveDataBus.toObserve(PostModifyEvent::class.java).observe(this) {
            initData()
        }
        viewModel.listLiveData.observe(this) { pageData ->
            mAdapter.run {
                // A page-1 result comes from a refresh, so the old rows are dropped first. For
                // example, page 2 adds its rows after page 1's.
                if (pageData.page == 1) data.clear()
                data.addAll(pageData.list)
                quickLoadMore(pageData)
            }
            // This runs for every delivered page, including load-more results, so the refresh
            // spinner stops whichever request returned.
            refreshLayout.finishRefresh()
        }
    }

}
