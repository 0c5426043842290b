/*
 * Shows the user's favorited job posts as a paged list with pull-to-refresh, load-more and removal
 * of a favorite. Every load goes through MineViewModel.getFavoritePost(refresh), and results come
 * back on postLiveData, where page 1 replaces the adapter data and later pages are appended. A
 * long-press passes the row's jobs_id to a favorite popup; that popup's callback stores the id in
 * sltId and opens a confirmation popup, whose confirm action calls cancelFavoritePost. When
 * cancelLiveData reports success, the fragment shows a toast and reloads from the first page.
 */
package com.selrevio.talent.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.subCompany
import com.selrevio.common.extension.toast
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.FavoritePost
import com.selrevio.talent.popup.FavoritePopupWindow
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.home.company.PostDetailActivity
import com.selrevio.talent.vm.MineViewModel

class FavoriteFragment : ViewModelFragment<MineViewModel>(R.layout.fragment_recycler_view) {

    /**
     * Holds the id handed over by the favorite popup until the confirmation popup runs.
     */
    private var sltId: String? = null

    /**
     * LoadMoreModule is what gives the adapter its loadMoreModule, which drives paging in
     * initRecyclerView.
     */
    private val mAdapter = object : BaseQuickAdapter<FavoritePost, BaseViewHolder>(R.layout.item_favorite_post), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: FavoritePost) {
            // The company line uses short_name when it is non-empty, otherwise companyname through
            // subCompany, followed by trade, nature and scale joined with dots. Any tag whose text
            // is null or empty is hidden.
            holder.setText(R.id.tvTitle, item.jobs_name)
                .setText(R.id.tvPrice, item.wage_cn)
                .setText(
                    R.id.tvCompanyInfo,
                    "${if (item.short_name.isNullOrEmpty()) item.companyname?.subCompany() else item.short_name}    ${item.trade_cn}·${item.nature_cn}·${item.scale_cn}"
                )
                .setText(R.id.tvTime, item.refreshtime_cn)
                .setText(R.id.tvTag1, item.district_cn)
                .setText(R.id.tvTag2, item.experience_cn)
                .setText(R.id.tvTag3, item.education_cn)
                .setGone(R.id.tvTag1, item.district_cn.isNullOrEmpty())
                .setGone(R.id.tvTag2, item.experience_cn.isNullOrEmpty())
                .setGone(R.id.tvTag3, item.education_cn.isNullOrEmpty())
                .setText(R.id.tvFavoriteTime, item.addtime_cn)
                .getView<ImageView>(R.id.ivCompanyLogo)
                .run {
                    item.logo?.let {
                        loadCircleImage(
                            it,
                            placeholder = R.mipmap.avatar_company
                        )
                    }
                }
            // delete == 1 shows the deleted notice and delete == 0 shows the normal group, so any
            // other value hides both.
            holder.getView<View>(R.id.tvPostDeleted).visibility = if (item.delete == 1) View.VISIBLE else View.GONE
            holder.getView<View>(R.id.group).visibility = if (item.delete == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Built lazily because requireContext only works once the fragment is attached.
     */
    private val popupFavorite by lazy {
        FavoritePopupWindow(requireContext()) {
            sltId = it
            favoritePopup.setContent("是否取消收藏?", 0).showPopupWindow()
        }
    }

    /**
     * If sltId is still null, confirming does nothing.
     */
    private val favoritePopup by lazy {
        TipsPopupWindow(requireContext()) {
            sltId?.let {
                viewModel.cancelFavoritePost(it)
            }
        }
    }

    override val viewModel: MineViewModel by viewModels()


    override fun initUI(savedInstanceState: Bundle?) {
        // Pulling down asks for the first page again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getFavoritePost(true)
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            getFavoritePost(false)
        }
        // Returning true consumes the long-press, so the click listener below does not also open
        // the post. Rows with a null jobs_id get no popup.
        mAdapter.setOnItemLongClickListener { _, _, position ->
            this.mAdapter.data[position].jobs_id?.let {
                popupFavorite.setData(it).showPopupWindow()
            }
            true
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            // Deleted posts can no longer be opened
            if (this.mAdapter.data[position].delete != 1) {
                this.mAdapter.data[position].jobs_id?.let {
                    PostDetailActivity.startActivity(requireContext(), it)
                }
            }
        }

        // mAdapter is a fragment property, so a second call to this method keeps the empty view
        // that was attached first.
        if (!mAdapter.hasEmptyView()) {
            val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null)
            emptyView.findViewById<TextView>(R.id.tvContent).text = "暂无收藏职位信息"
            mAdapter.setEmptyView(emptyView)
        }

        recyclerView.run {
            adapter = mAdapter
        }
    }

    override fun initData() {
        getFavoritePost(true)
    }

    private fun getFavoritePost(refresh: Boolean) {
        viewModel.getFavoritePost(refresh)
    }

    override fun initObserver() {
        super.initObserver()
        // The page number decides between replacing and appending. For example, page 1 clears the
        // rows and then adds them, while page 2 adds its rows after the existing ones.
        // finishRefresh runs for both refresh and load-more results.
        viewModel.postLiveData.observe(this) {
            mAdapter.run {
                if (it.page == 1) this.data.clear()
                this.data.addAll(it.list)
                mAdapter.quickLoadMore(it)
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        // Reloading page 1 makes the list reflect the favorite that was just removed.
        viewModel.cancelLiveData.observe(this) {
            toast("取消收藏成功")
            initData()
        }
    }

    companion object {
        fun newInstance() = FavoriteFragment()
    }

}
