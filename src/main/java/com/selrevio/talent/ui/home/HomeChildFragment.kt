/*
 * Shows job postings as a paged list, backed by a HomeViewModel shared with the host activity.
 * initData asks the view model for the first page, and scrolling to the end asks for the next one.
 * Each page arrives through jobListLiveData: page 1 replaces the list and later pages are
 * appended. An interest event or a change of search city reloads from the first page, and tapping
 * a row opens that job's detail screen.
 */
package com.selrevio.talent.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PostInterestedEvent
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.subCompany
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.JobInfo
import com.selrevio.talent.ui.home.company.PostDetailActivity
import com.selrevio.talent.vm.HomeViewModel

/**
 * 首页 -> 职位列表
 */
class HomeChildFragment : ViewModelFragment<HomeViewModel>(R.layout.fragment_recycler_home) {

    /**
     * Scoped to the activity, so every fragment using activityViewModels in that activity gets
     * this same instance and its jobListLiveData.
     */
    override val viewModel: HomeViewModel by activityViewModels()

    companion object {
        // Stores status and isSearch in the arguments under the two keys; isSearch is false when
        // omitted.
        fun newInstance(status: Int, isSearch: Boolean? = false): HomeChildFragment {
            val fragment = HomeChildFragment()
            fragment.arguments = bundleOf(
                "EXTRA_KEY" to status,
                "EXTRA_KEY_THIRD" to isSearch
            )
            return fragment
        }
    }

    /**
     * Mixing in LoadMoreModule is what gives the adapter the loadMoreModule used in
     * initRecyclerView.
     */
    private val mAdapter =
        object : BaseQuickAdapter<JobInfo, BaseViewHolder>(R.layout.item_home_job), LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: JobInfo) {
                // The company line uses short_name when it is non-empty, otherwise companyname
                // passed through subCompany, followed by scale, nature and trade joined by dots.
                holder.setText(R.id.tvJobName, item.jobs_name)
                    .setText(R.id.tvSalary, item.wage_cn)
                    .setText(
                        R.id.tvCompanyInfo,
                        "${item.short_name.takeIf { !it.isNullOrEmpty() }
                            ?: item.companyname?.subCompany()}    ${item.scale_cn}·${item.cnature_cn}·${item.trade_cn}"
                    ).setText(R.id.tvWorkHours, item.refreshtime_cn)
                    .setText(R.id.tvTag1, item.district_cn)
                    .setText(R.id.tvTag2, item.experience_cn)
                    .setText(R.id.tvTag3, item.education_cn)
                    .getView<ImageView>(R.id.ivCompanyIcon).run {
                        // With no logo the empty URL loads the placeholder, so a recycled holder
                        // never keeps the image it last showed.
                        loadRoundImage(item.company_logo ?: "", 5, placeholder = R.mipmap.avatar_company)
                    }
                // Only a value of exactly 1 shows a badge; 0 or null hides it, so a recycled
                // holder never keeps the last row's badge.
                holder.getView<View>(R.id.tvTop).isVisible = item.stick == 1
                holder.getView<View>(R.id.tvUrgentEmployment).isVisible = item.emergency == 1
            }
        }

    override fun initUI(savedInstanceState: Bundle?) {
        initRecyclerView()
    }

    override fun initData() {
        getJobList(true)
    }

    private fun initRecyclerView() {
        val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Passes isRefresh false, so the view model fetches the next page instead of the first.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            getJobList(false)
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.data[position].id?.let {
                PostDetailActivity.startActivity(requireContext(), it)
            }
        }
        // The adapter is a field and can outlive the view, so the empty view is set only the first
        // time.
        if (!mAdapter.hasEmptyView()) {
            val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null)
            emptyView.findViewById<TextView>(R.id.tvContent).text =
                emptyView.context.getString(R.string.job_list_empty)
            mAdapter.setEmptyView(emptyView)
        }
        rv.adapter = mAdapter
    }

    private fun getJobList(isRefresh: Boolean) {
        viewModel.getJobList(isRefresh)
    }

    override fun initObserver() {
        super.initObserver()
        LiveDataBus.toObserve(PostInterestedEvent::class.java)
            .observe(this) {
                initData()
            }
        viewModel.jobListLiveData.observe(this) {
            // Page 1 clears the old rows so a refresh replaces the list instead of adding to it.
            if (it.page == 1) {
                mAdapter.data.clear()
            }
            mAdapter.data.addAll(it.list)
            mAdapter.quickLoadMore(it)
        }

        // The city value itself is not read here; any change just reloads the first page.
        viewModel.searchCityLiveData.observe(this) {
            getJobList(true)
        }
    }
}
