/*
 * Shows a paged list of job postings from the activity-scoped HomeViewModel in a pull-to-refresh
 * list. Pull-to-refresh and load-more both call getJobList, which asks the view model for the
 * first page when refresh is true and for a further page otherwise. Results come back through
 * jobListLiveData, where page one replaces the adapter data and later pages are appended. A
 * PostInterestedEvent or a change in searchCityLiveData reloads the list from page one.
 */
package com.selrevio.talent.ui.home.person

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PostInterestedEvent
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.subCompany
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.JobInfo
import com.selrevio.talent.ui.home.company.PostDetailActivity
import com.selrevio.talent.vm.HomeViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class SearchHomeChildFragment : ViewModelFragment<HomeViewModel>(R.layout.fragment_recycler_view) {

    companion object {
        /**
         * Stores status under EXTRA_KEY and isSearch under EXTRA_KEY_THIRD in the fragment
         * arguments.
         */
        fun newInstance(status: Int, isSearch: Boolean? = false): SearchHomeChildFragment {
            return SearchHomeChildFragment().apply {
                arguments = bundleOf("EXTRA_KEY" to status, "EXTRA_KEY_THIRD" to isSearch)
            }
        }
    }

    /**
     * 招聘adapter
     */
    private val mAdapter = object : BaseQuickAdapter<JobInfo, BaseViewHolder>(R.layout.item_home_job), LoadMoreModule {

        override fun convert(
            holder: BaseViewHolder,
            item: JobInfo
        ){
            // The company line uses short_name when it is non-empty and otherwise companyname
            // passed through subCompany, followed by scale, nature and trade joined with "·".
            holder.setText(R.id.itemTitle, item.jobs_name)
                .setText(R.id.itemWage, item.wage_cn)
                .setText(R.id.itemCompany, "${if (item.short_name.isNullOrEmpty()) item.companyname?.subCompany() else item.short_name}    ${item.scale_cn}·${item.cnature_cn}·${item.trade_cn}")
                .setText(R.id.itemUpdateTime, item.refreshtime_cn)
                .setText(R.id.tvTag1, item.district_cn)
                .setText(R.id.tvTag2, item.experience_cn)
                .setText(R.id.tvTag3, item.education_cn)
                .getView<ImageView>(R.id.itemImage)
                .apply {
                    // When there is no logo the empty URL loads the placeholder, so a recycled
                    // holder never shows the previous row's logo.
                    loadCircleImage(item.company_logo ?: "", placeholder = R.mipmap.avatar_company)
                }

            // Visibility is set in both branches so that a recycled holder never keeps the badge
            // from a previous row.
            holder.getView<View>(R.id.tvTop).visibility=if (item.stick==1){
                View.VISIBLE
            }else{
                View.GONE
            }

            holder.getView<View>(R.id.tvUrgentEmployment).visibility=if (item.emergency==1){
                View.VISIBLE
            }else{
                View.GONE
            }
        }
    }
    // Scoped to the activity, so this fragment shares one HomeViewModel and its LiveData with the
    // host activity.
    override val viewModel by activityViewModels<HomeViewModel>()


    override fun initUI(savedInstanceState: Bundle?) {
        initRecyclerView()
        refreshLayout.setOnRefreshListener { getJobList(true) }
    }

    private fun initRecyclerView() {

        recyclerView.apply {
            mAdapter.apply {
                loadMoreModule.setOnLoadMoreListener { getJobList(false) }
                // The position indexes mAdapter.data directly, and rows with a null id ignore the
                // tap.
                setOnItemClickListener { _, _, position ->
                    mAdapter.data[position].id?.let {
                        PostDetailActivity.startActivity(requireContext(), it)

                    }
                }

                // The check ensures the empty view is installed only once, even if
                // initRecyclerView runs again.
                if (!hasEmptyView()){//适配器添加空布局
                    val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null)
                    emptyView.findViewById<TextView>(R.id.tvContent).text = getString(R.string.empty_search)
                    setEmptyView(emptyView)
                }
            }

            adapter = mAdapter
        }
    }

    override fun initData() {
        super.initData()
        getJobList(true)
    }

    // When refresh is true the view model fetches page one; when it is false it fetches the next
    // page.
    private fun getJobList(refresh: Boolean) {
        viewModel.getJobList(refresh)
    }

    override fun initObserver() {
        // A PostInterestedEvent reruns initData, which reloads the list from page one.
        LiveDataBus.toObserve(PostInterestedEvent::class.java).observe(this) {
            initData()
        }
        viewModel.jobListLiveData.observe(this) {
            mAdapter.apply {
                // For example, page 1 with 10 items replaces the list, and page 2 with 10 more
                // items makes 20 rows.
                if (it.page == 1) this.data.clear()
                this.data.addAll(it.list)
                quickLoadMore(it)
                // Called for every result, so the refresh indicator stops whether the load came
                // from a pull, a load-more, or an event.
                refreshLayout.finishRefresh()
            }
        }
        // Any city change refetches from page one so that rows from the old city are cleared.
        viewModel.searchCityLiveData.observe(this) {
            getJobList(true)
        }
    }
}
