/*
 * Shows the user's notices as a paged, pull-to-refresh list backed by the activity-scoped
 * MessageViewModel. Refreshing or starting up asks the view model for the first page, and
 * scrolling to the end asks for the next one. One observer writes each result into the adapter: a
 * page numbered 1 replaces the list, and any other page is appended. Tapping a row opens its
 * detail screen and marks the row read locally. When the view model reports that all notices were
 * read, the list reloads from page one.
 */
package com.selrevio.talent.ui.message

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.talent.R
import com.selrevio.talent.entity.message.Notice
import com.selrevio.talent.vm.MessageViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class NoticeFragment : ViewModelFragment<MessageViewModel>(R.layout.fragment_recycler_view) {
    // Scoped to the host activity, so fragments of the same activity share this instance and its
    // LiveData.
    override val viewModel by activityViewModels<MessageViewModel>()
    private val mAdapter =
        object : BaseQuickAdapter<Notice, BaseViewHolder>(R.layout.item_message_notice),
            LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: Notice) {
                holder.setText(R.id.item_message_notice_tv_notice_content, item.content_no_tags)
                    .setText(
                        R.id.item_message_notice_tv_notice_type,
                        getString(if (item.msgmode == "0") R.string.placard else R.string.notice)
                    )
                    .setGone(R.id.ivRed, item.is_read == "1")
                    .setText(R.id.item_message_notice_tv_notice_time, item.addtime_text)
                    .getView<ImageView>(R.id.item_message_notice_iv_avatar)
                    .loadCircleImage(if (item.msgmode == "0") R.mipmap.notice_placard else R.mipmap.notice_notice)
            }
        }

    companion object {
        fun newInstance() = NoticeFragment()
    }

    override fun initUI(savedInstanceState: Bundle?) {
        initRecyclerView()
        refreshLayout.setOnRefreshListener { initData() }
    }

    private fun initRecyclerView() {
        recyclerView.run {
            mAdapter.setOnItemClickListener { _, _, i ->
                NoticeDetailActivity.startActivity(requireContext(), mAdapter.data[i].copy())
                // Only unread rows are changed, and this changes only the adapter's item and
                // redraws that single row.
                if (mAdapter.data[i].is_read == "0") {
                    mAdapter.data[i].is_read = "1"
                    mAdapter.notifyItemChanged(i)
                }
            }
            mAdapter.loadMoreModule.setOnLoadMoreListener { getNoticeList(false) }
            adapter = mAdapter
            mAdapter.setEmptyView(R.layout.layout_empty_notice)
        }
    }

    override fun initData() {
        getNoticeList(true)
    }

    private fun getNoticeList(refresh: Boolean) {
        viewModel.getNoticeList(refresh)
    }

    override fun initObserver() {
        viewModel.noticeListLiveData.observe(this) {
            mAdapter.run {
                // A page numbered 1 is a fresh list, so old rows are dropped before adding; any
                // later page is appended to what is already shown.
                if (it.page == 1) {
                    data.clear()
                }
                data.addAll(it.list)
                quickLoadMore(it)
                refreshLayout.finishRefresh()
            }
        }
        viewModel.allReadLiveData.observe(this) {
            // Reloads from page one so the rows show their new read state.
            initData()
        }
    }

}
