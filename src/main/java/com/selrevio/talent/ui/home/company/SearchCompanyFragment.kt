/*
 * Shows a paginated, pull-to-refresh list of candidate resumes backed by the activity-scoped
 * HomeViewModel. initUI wires the list and refresh gesture, and initData requests the first page.
 * The observer in initObserver clears the rows when a first page arrives and appends later pages.
 * Refresh, load-more and every city change all reach the view model through getResumeList, and the
 * result comes back only through resumeListLiveData.
 */
package com.selrevio.talent.ui.home.company

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.subCompany
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.ui.home.person.PersonDetailActivity
import com.selrevio.talent.vm.HomeViewModel

class SearchCompanyFragment : ViewModelFragment<HomeViewModel>(R.layout.fragment_recycler_view) {
    companion object {
        fun newInstance(status: Int) = SearchCompanyFragment().apply {
            arguments = bundleOf("EXTRA_KEY" to status)
        }
    }

    /**
     * Scoped to the host activity, so sibling fragments share the same resume list and search
     * city.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        initRecyclerView()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener { getResumeList(true) }
    }

    override fun initData() {
        super.initData()
        getResumeList(true)
    }

    /**
     * Held as a field, so rows and the empty view outlive a recreated fragment view;
     * LoadMoreModule supplies the loadMoreModule used in initRecyclerView.
     */
    private val mAdapter = object : BaseQuickAdapter<ResumeInfo, BaseViewHolder>(R.layout.item_home_talent),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: ResumeInfo) {
            holder
                .setText(R.id.tvName, item.fullname)
                .setText(R.id.tvCompany, item.current_cn)
                .setText(R.id.tvExpect, (item.intention_jobs?.subCompany() ?: "") + "·" + (item.wage_cn ?: ""))
                .setGone(R.id.tvTag, item.strong_tag.isNullOrEmpty())
                .setText(R.id.tvTag, item.strong_tag)
                .setGone(R.id.ivTag, item.strong_tag.isNullOrEmpty())
                .setGone(R.id.tvTag1, item.experience_cn.isNullOrEmpty())
                .setGone(R.id.tvTag2, item.education_cn.isNullOrEmpty())
                .setGone(R.id.tvTag3, item.district_cn.isNullOrEmpty())
                .setText(R.id.tvTag1, item.experience_cn)
                .setText(R.id.tvTag2, item.education_cn)
                .setText(R.id.tvTag3, item.district_cn)
                .getView<ImageView>(R.id.ivAvatar).apply {
                    // With no photo URL the empty URL loads the placeholder, so a recycled row
                    // never keeps the previous candidate's avatar.
                    // "1" marks a male candidate
                    loadCircleImage(
                        item.photosrc ?: "",
                        placeholder = if (item.sex == "1") R.mipmap.avatar_male else R.mipmap.avatar_female
                    )
                }
            // Set in both directions because views are recycled; a non-pinned row must clear a
            // previous row's badge.
            holder.getView<View>(R.id.tvTop).visibility = if (item.stick == 1) View.VISIBLE else View.GONE
        }
    }

    private fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.setOnItemClickListener { _, _, position ->
            val id = mAdapter.data[position].id ?: return@setOnItemClickListener
            PersonDetailActivity.startActivity(requireContext(), id)
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener { getResumeList(false) }
        // The guard stops a recreated view from inflating a second empty view for the retained
        // adapter.
        if (!mAdapter.hasEmptyView()) {
            val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null).apply {
                findViewById<TextView>(R.id.tvContent).text = getString(R.string.empty_search)
            }
            mAdapter.setEmptyView(emptyView)
        }
        recyclerView.adapter = mAdapter
    }

    private fun getResumeList(refresh: Boolean) = viewModel.getResumeList(refresh)

    override fun initObserver() {
        super.initObserver()
        viewModel.resumeListLiveData.observe(this) {
            mAdapter.run {
                // Page 1 replaces the list; for example, a page 2 of 10 items follows the 20
                // already shown, giving 30.
                if (it.page == 1) data.clear()
                data.addAll(it.list)
                quickLoadMore(it)
            }
            // Runs for load-more results too, so the refresh spinner is always stopped.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        // LiveData redelivers its current value on subscription, so an existing city triggers a
        // reload here besides initData's.
        viewModel.searchCityLiveData.observe(this) {
            getResumeList(true)
        }
    }

    override val viewModel: HomeViewModel
        get() = homeViewModel
}
