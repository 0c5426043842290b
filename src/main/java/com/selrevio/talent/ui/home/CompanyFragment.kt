/*
 * Shows a paged list of talent resumes from an activity-scoped HomeViewModel and opens a person
 * detail screen when a row is tapped. initUI builds the RecyclerView and adapter, initData asks
 * for the first page, and initObserver wires LiveData so each result replaces or extends the
 * adapter data. A first-page load made with a token also requests a popup type, whose result may
 * fill and show an enterprise popup. A change of search city restarts the list from the first
 * page.
 */
package com.selrevio.talent.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.popup.EnterprisePopupWindow
import com.selrevio.talent.ui.home.person.PersonDetailActivity
import com.selrevio.talent.vm.HomeViewModel

/**
 * 人才界面
 */
class CompanyFragment : ViewModelFragment<HomeViewModel>(R.layout.fragment_recycler_home) {

    companion object {
        /**
         * Putting status in the arguments bundle lets it survive fragment recreation by the
         * system.
         */
        fun newInstance(status: Int): CompanyFragment {
            val fragment = CompanyFragment()
            fragment.arguments = bundleOf("EXTRA_KEY" to status)
            return fragment
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        initRecyclerView()
    }

    override fun initData() {
        getResumeList(true)
    }

    /**
     * activityViewModels shares one HomeViewModel with other fragments of the same activity, so
     * the search city and popup type come from that shared instance.
     */
    override val viewModel: HomeViewModel by activityViewModels()

    /**
     * Lazy creation defers requireContext until first use, when the fragment is attached; the
     * callback resends the current popup type through setPopStatus, passing an empty string when
     * type is null.
     */
    private val enterprisePopup by lazy {
        EnterprisePopupWindow(requireContext()) {
            viewModel.popTypeLiveData.value?.let {
                viewModel.setPopStatus(it.type ?: "")
            }
        }
    }

    /**
     * Each tag is hidden when its text is null or empty, so a recycled holder never shows a stale
     * tag.
     */
    private val mAdapter = object : BaseQuickAdapter<ResumeInfo, BaseViewHolder>(R.layout.item_home_talent), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: ResumeInfo) {
            holder.setText(R.id.tvTitle, item.fullname)
                    .setText(R.id.tvSubTitle, item.current_cn)
                    .setText(R.id.tvSalary, item.wage_cn)
                    .setText(R.id.tvExpect, item.intention_jobs)
                    .setGone(R.id.tvTag, item.strong_tag.isNullOrEmpty())
                    .setText(R.id.tvTag, item.strong_tag)
                    .setGone(R.id.tvTag1, item.district_cn.isNullOrEmpty())
                    .setGone(R.id.tvTag2, item.experience_cn.isNullOrEmpty())
                    .setGone(R.id.tvTag3, item.education_cn.isNullOrEmpty())
                    .setText(R.id.tvTag1, item.district_cn)
                    .setText(R.id.tvTag2, item.experience_cn)
                    .setText(R.id.tvTag3, item.education_cn)
                    .getView<ImageView>(R.id.ivIcon).let {
                        // When photosrc is null the empty URL loads the placeholder, so a recycled
                        // holder never keeps another person's avatar.
                        it.loadCircleImage(item.photosrc ?: "", placeholder = if (item.sex == "1") R.mipmap.avatar_male else R.mipmap.avatar_female)
                    }
            // Only stick equal to 1 shows the top badge; every other value hides it.
            holder.getView<View>(R.id.tvTop).visibility = if (item.stick == 1) View.VISIBLE else View.GONE
        }
    }

    private fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The position indexes the adapter data directly; rows with a null id open nothing.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.data[position].id?.let {
                PersonDetailActivity.startActivity(requireContext(), it)
            }
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener { getResumeList(false) }
        // The adapter is a field that outlives the view, so this check keeps a rebuilt view from
        // setting a second empty view.
        if (!mAdapter.hasEmptyView()) {
            mAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_list, null).apply {
                findViewById<TextView>(R.id.tvContent).text = "人才列表为空"
            })
        }
        recyclerView.adapter = mAdapter
    }

    private fun getResumeList(refresh: Boolean) {
        viewModel.getResumeList(refresh)
        // The popup type is only requested on a first-page load and when a token is present, so a
        // logged-out user never sees the popup and load-more does not reopen it.
        if (refresh && !Constant.token.isNullOrEmpty()) {
            viewModel.popType()
        }
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.resumeListLiveData.observe(this, Observer {
            // Page 1 replaces the list and later pages append: a 10-item page 1 leaves 10 rows,
            // and a 10-item page 2 then makes 20.
            if (it.page == 1) {
                mAdapter.data.clear()
            }
            mAdapter.data.addAll(it.list)
            mAdapter.quickLoadMore(it)
        })
        viewModel.popTypeLiveData.observe(this, Observer {
            // Type "0" shows nothing, type "1" first fills the popup from meal, and any other type
            // shows the popup with its earlier content.
            if (it.type == "0")
                return@Observer
            if (it.type == "1") {
                it.meal?.run {
                    enterprisePopup.setContent(days ?: "", setmeal_name ?: "", endtime_text ?: "")
                }
            }
            enterprisePopup.showPopupWindow()
        })
        viewModel.searchCityLiveData.observe(this, Observer {
            // A city change counts as a refresh, so it also requests the popup type again when a
            // token exists.
            getResumeList(true)
        })
    }
}
