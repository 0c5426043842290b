/*
 * Shows a paged list of interviews of one type, with pull-to-refresh and load-more. The type comes
 * from the fragment arguments set by newInstance. initData and pull-to-refresh call
 * InterviewViewModel.getInterviewList with refresh true, and load-more calls it with refresh
 * false. Results come back through listLiveData into the single adapter, and each row turns its
 * numeric status into a label and a background drawable. Any InterviewEvent posted on LiveDataBus
 * reloads the list the same way as a refresh.
 */
package com.selrevio.talent.ui.mine.interview

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.event.InterviewEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.InterviewInfo
import com.selrevio.talent.popup.FavoritePopupWindow
import com.selrevio.talent.vm.InterviewViewModel

/**
 * 面试列表
 */
class WaitFragment : ViewModelFragment<InterviewViewModel>(R.layout.fragment_recycler_view) {
    companion object {
        fun newInstance(type: Int?) = WaitFragment().apply {
            // A null type is still stored under the key, but Bundle.getInt returns 0 for an absent
            // or null value, so such a fragment requests type 0.
            arguments = bundleOf("EXTRA_KEY" to type)
        }
    }

    /**
     * The adapter is created with the fragment, not with its view, so it and its data survive view
     * recreation.
     */
    private val mAdapter =
        object : BaseQuickAdapter<InterviewInfo, BaseViewHolder>(R.layout.item_interview_talent),
            LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: InterviewInfo) {
                val avatarView = holder.setText(
                    R.id.tvName,
                    item.full_name
                )
                    .setText(
                        R.id.tvCompany,
                        item.current_cn
                    )
                    .setText(
                        R.id.tvInterviewStatus,
                        getStatus(item.status)
                    )
                    .setText(
                        R.id.tvTag1,
                        item.experience_cn
                    )
                    .setText(
                        R.id.tvTag2,
                        item.education_cn
                    )
                    .setText(
                        R.id.tvTag3,
                        item.district_cn
                    )
                    .setGone(
                        R.id.tvTag1,
                        item.experience_cn.isNullOrEmpty()
                    )
                    .setGone(
                        R.id.tvTag2,
                        item.education_cn.isNullOrEmpty()
                    )
                    .setGone(
                        R.id.tvTag3,
                        item.district_cn.isNullOrEmpty()
                    )
                    .setText(
                        R.id.tvExpect, "${item.intention_jobs} · ${item.wage_cn}"
                    )
                    .setText(
                        R.id.tvTime,
                        "面试时间：${item.interview_time_cn}"
                    ).getView<ImageView>(R.id.ivAvatar)
                // With no photo_img the default avatar replaces the one a recycled holder showed.
                avatarView.loadCircleImage(
                    item.photo_img ?: "",
                    placeholder = R.mipmap.avatar_male
                )

                // The background is set on every bind, so a recycled holder never keeps the colour
                // of an earlier status.
                holder.getView<TextView>(R.id.tvInterviewStatus)
                    .setBackgroundResource(getStatusRes(item.status))
            }
        }

    private val popupFavorite: FavoritePopupWindow by lazy {
        FavoritePopupWindow(requireContext()) {
        }
    }

    override val viewModel: InterviewViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        // Pulling down reloads from the start; the spinner is stopped in the listLiveData
        // observer.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getInterviewList(true)
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            getInterviewList(false)
        }
        // Rows whose did is null do nothing when tapped.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.data[position].did?.let {
                InterviewInfoActivity.startActivity(requireContext(), it)
            }
        }

        // The check keeps a recreated view from inflating and attaching a second empty view to the
        // adapter it kept.
        if (!mAdapter.hasEmptyView()) {
            mAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_list, null).apply {
                findViewById<TextView>(R.id.tvContent).text = "暂无数据"
            })
        }

        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        getInterviewList(true)
    }

    private fun getInterviewList(refresh: Boolean) {
        // type is null only when the fragment has no arguments at all, and then no request is
        // sent.
        val type = arguments?.getInt("EXTRA_KEY")
        if (type != null) {
            viewModel.getInterviewList(refresh, type)
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Any InterviewEvent triggers a full refresh, whatever the type of this fragment.
        LiveDataBus.toObserve(InterviewEvent::class.java).observe(this) {
            initData()
        }

        viewModel.listLiveData.observe(this@WaitFragment) {
            with(mAdapter) {
                // Page 1 replaces the rows and later pages append. For example, a page 1 of 10
                // items leaves 10 rows, and a following page 2 of 10 items makes 20.
                if (it.page == 1) {
                    data.clear()
                }
                data.addAll(it.list)
                // The response is handed to quickLoadMore after the rows are added.
                quickLoadMore(it)
                // finishRefresh runs on every emission, including load-more pages, so a refresh
                // spinner never stays open.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh()
            }
        }
    }

    /**
     * Maps status codes 1 to 10 to their labels; any other code gives an empty string, which shows
     * a blank status.
     */
    fun getStatus(type: Int): String {
        return when (type) {
            1 -> "待人才确认"
            2 -> "待面试"
            3 -> "拒绝面试"
            4 -> "取消面试"
            5 -> "面试结果待确认"
            6 -> "面试通过"
            7 -> "面试不合适"
            8 -> "不感兴趣"
            9 -> "进入下一轮面试"
            10 -> "已过期"
            else -> ""
        }
    }

    /**
     * Statuses 1, 2 and 5 get the blue selector, 6 and 9 the green one, and every other code,
     * unknown ones included, the default selector.
     */
    fun getStatusRes(type: Int): Int {
        return when (type) {
            1, 2, 5 -> R.drawable.selector_btn_blue
            6, 9 -> R.drawable.selector_btn_green
            else -> R.drawable.selector_btn
        }
    }
}
