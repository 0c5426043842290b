/*
 * Shows a paged list of news items for one category taken from the fragment arguments, using a
 * FindViewModel scoped to the host activity. On every resume the category is written into that
 * shared view model and the first page is requested. Pull-to-refresh and load-more call the same
 * request, with refresh set to true or false. Results arrive through listLiveData: page 1 replaces
 * the adapter data and later pages are appended. Tapping an item opens its url in WebViewActivity.
 */
package com.selrevio.talent.ui.find

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.talent.R
import com.selrevio.talent.entity.find.NewsInfo
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.vm.FindViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class FindMoreFragment : ViewModelFragment<FindViewModel>(R.layout.fragment_recycler_view) {

    companion object {
        /**
         * The category id may be null; it is stored under EXTRA_KEY and read back in initUI.
         */
        fun newInstance(catId: String?): FindMoreFragment {
            return FindMoreFragment().apply {
                arguments = bundleOf("EXTRA_KEY" to catId)
            }
        }
    }

    // Scoped to the activity rather than this fragment, so the category is set again on every
    // resume before the list is requested.
    override val viewModel: FindViewModel by activityViewModels()

    private val mAdapter =
        object : BaseQuickAdapter<NewsInfo, BaseViewHolder>(R.layout.item_find_news_list), LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: NewsInfo) {
                holder.setText(R.id.tvTag, item.type_name)
                    .setText(R.id.tvTitle, item.title)
                    .setText(R.id.tvContent, item.content_no_tags)
                    .getView<ImageView>(R.id.ivCover)
                    .apply {
                        // A null small_img is passed on as an empty string instead of skipping the
                        // image load.
                        loadRoundImage(item.small_img ?: "", 6)
                    }
            }
        }


    private var catId: String? = null

    override fun initUI(savedInstanceState: Bundle?) {
        catId = arguments?.getString("EXTRA_KEY")
        refreshLayout.setOnRefreshListener { getNewsList(true) }
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // The category is set before getNewsList(true), so the reload is asked for after this
        // fragment's category is in place.
        viewModel.setCatId(catId)
        getNewsList(true)
    }

    private fun initRecyclerView() {
        recyclerView.apply {
            mAdapter.loadMoreModule.setOnLoadMoreListener { getNewsList(false) }

            mAdapter.setOnItemClickListener { _, _, position ->
                mAdapter.data[position].url?.let {
                    WebViewActivity.load(
                        requireContext(),
                        it,
                        mAdapter.data[position].type_name
                    )
                }
            }

            adapter = mAdapter

            // The adapter shows this view while its data list is empty.
            mAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_notice, null).apply {
                findViewById<TextView>(R.id.tvContent).text = "暂无职场资讯"
            })
        }
    }

    private fun getNewsList(refresh: Boolean) {
        viewModel.getNewsList(refresh)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.listLiveData.observe(this) {

            mAdapter.run {
                // Page 1 drops the old items. For example, page 1 with 10 items leaves 10, and
                // page 2 with 10 more then leaves 20.
                if (it.page == 1) data.clear()
                data.addAll(it.list)
                quickLoadMore(it)
            }

            // This runs on every delivery, including load-more pages, so any running refresh
            // spinner always stops.
            refreshLayout.finishRefresh()
        }
    }
}
