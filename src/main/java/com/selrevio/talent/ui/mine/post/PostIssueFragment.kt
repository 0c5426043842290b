/*
 * Shows a paged list of the user's posted jobs with each post's review status, and lets the user
 * open a post, start an urgent, top or refresh package for it, or delete it after confirming in a
 * popup. Pull-to-refresh, load-more and the first load all go through jobList, which asks
 * PostViewModel for a page. The listLiveData observer replaces the adapter data on page 1 and
 * appends on later pages. A PostModifyEvent reloads from the first page, and the popup's confirm
 * callback asks the view model to delete the job at the stored position.
 */
package com.selrevio.talent.ui.mine.post

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PostModifyEvent
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.ManagePost
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.member.PackageActivity
import com.selrevio.talent.vm.PostViewModel

/**
 * @Description: 发布中
 */
class PostIssueFragment : ViewModelFragment<PostViewModel>(R.layout.fragment_recycler_view) {

    companion object {
        fun newInstance() = PostIssueFragment()
    }

    override val viewModel: PostViewModel by viewModels()

    /**
     * The adapter is a field, so it outlives the view; each row's visible controls depend on the
     * post's _audit value.
     */
    private val mAdapter =
        object : BaseQuickAdapter<ManagePost, BaseViewHolder>(R.layout.item_post_issue),
            LoadMoreModule {
            init {
                // Only these ids reach the child click listener in initRecyclerView; other taps
                // inside a row count as a row click.
                addChildClickViewIds(R.id.tvUrgent, R.id.tvTop, R.id.tvRefresh, R.id.tvDeletePosition)
            }
            override fun convert(holder: BaseViewHolder, item: ManagePost) {
                // Text and color are chosen separately: "1" shows passed in GR07, "3" shows failed
                // in R23, "2" shows under review in YFF, and any other value such as "0" shows
                // under review in R23.
                holder.setText(R.id.tvPostName, item.jobs_name)
                    .setText(R.id.tvLocation, item.district_cn)
                    .setText(R.id.tvPaostPrice, item.wage_cn)
                    .setText(R.id.tvIssueTime, "发布时间:${item.addtime}")
                    .setText(R.id.tvRefreshTime, "刷新时间:${item.refreshtime}")
                    .setText(
                        R.id.tvReview,
                        when (item._audit) {
                            "1" -> getString(R.string.examination_passed)
                            "3" -> getString(R.string.audit_failed)
                            else -> getString(R.string.under_review)
                        }
                    )
                    .getView<TextView>(R.id.tvReview).setTextColor(
                        when (item._audit) {
                            "1" -> context.getColor(R.color.GR07)
                            "2" -> context.getColor(R.color.YFF)
                            else -> context.getColor(R.color.R23)
                        }
                    )
                // Delete is offered only for posts whose review failed ("3").
                holder.getView<View>(R.id.tvDeletePosition)
                    .setVisibility(
                        if (item._audit == "3") View.VISIBLE else View.GONE
                    )
                // This group is shown only for posts that passed review ("1").
                holder.getView<View>(R.id.group)
                    .setVisibility(
                        if (item._audit == "1") View.VISIBLE else View.GONE
                    )
                // The dash view is hidden only while _audit is "2".
                holder.getView<View>(R.id.dashView)
                    .setVisibility(
                        if (item._audit == "2") View.GONE else View.VISIBLE
                    )

            }
        }

    override fun initUI(savedInstanceState: Bundle?) {
        // The as? cast skips the job-count update when the fragment sits in another activity; the
        // list still reloads from page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            (requireActivity() as? PostManageActivity)?.jobNumber()
            jobList(true)
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            mAdapter.apply {
                // Load-more asks for the following page, and the observer appends it.
                loadMoreModule.setOnLoadMoreListener {
                    jobList(false)
                }
                setOnItemClickListener { _,_, position ->
                    PostNewActivity.startActivity(requireContext(),mAdapter.data[position].id)
                }
                setOnItemChildClickListener{ _, view,position ->
                    when(view.id){
                        // The three package buttons differ only in the type string passed with the
                        // post id.
                        R.id.tvUrgent ->{
                            PackageActivity.startActivity(requireContext(),"emergency",mAdapter.data[position].id)
                        }
                        R.id.tvTop ->{
                            PackageActivity.startActivity(requireContext(),"stick",mAdapter.data[position].id)
                        }
                        R.id.tvRefresh ->{
                            PackageActivity.startActivity(requireContext(),"refresh",mAdapter.data[position].id)
                        }
                        R.id.tvDeletePosition ->{
                            // The row position is kept by the popup and handed back to the confirm
                            // callback.
                            popupTips.setContent(getString(R.string.delete_post_tips),position).showPopupWindow()
                        }

                    }
                }
                // The check stops a second empty view from being set when the view is rebuilt but
                // the adapter field remains.
                if(!mAdapter.hasEmptyView()){
                    val emptyView = layoutInflater.inflate(R.layout.layout_empty_list,null)
                    emptyView.findViewById<TextView>(R.id.tvContent).text = "暂无数据"
                    setEmptyView(emptyView)
                }
                adapter = this
            }
        }
    }

    /**
     * Lazy creation defers requireContext until the popup is first used, after the fragment is
     * attached.
     */
    private val popupTips:TipsPopupWindow by lazy {
        TipsPopupWindow(requireContext()){position ->
            viewModel.setJobs(mAdapter.data[position].id.orEmpty(),"delete")
        }
    }

    override fun initData() {
        jobList(true)
    }

    private fun jobList(refresh: Boolean) {
        // Every request passes the fixed status argument "1".
        viewModel.jobList(refresh, "1")
    }

    override fun initObserver() {
        super.initObserver()
        LiveDataBus.toObserve(PostModifyEvent::class.java).observe(this) {
            initData()
        }
        viewModel.listLiveData.observe(this) {
            mAdapter.apply {
                // Example: a refresh returns page 1 with 10 items and the list becomes those 10; a
                // following page 2 with 10 items makes 20.
                if (it.page == 1) {
                    data.clear()
                }
                data.addAll(it.list)
                quickLoadMore(it)
            }
            // This runs for every result, including load-more pages, and stops the pull-to-refresh
            // indicator.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
    }
}
