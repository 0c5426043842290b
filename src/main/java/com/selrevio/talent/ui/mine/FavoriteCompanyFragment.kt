/*
 * Shows a paged, refreshable list of the user's favorited companies, fed by MineViewModel.
 * Pull-to-refresh and initData request with refresh true, and load-more requests with false. The
 * companyLiveData observer replaces or appends rows and ends the refresh animation. A long press
 * opens a popup whose cancel action stores the id in sltId and asks for confirmation. Confirming
 * calls cancelFavoriteCompany, and the cancelLiveData observer then reloads the list.
 */
package com.selrevio.talent.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.toast
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.FavoriteCompany
import com.selrevio.talent.popup.FavoritePopupWindow
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.home.company.CompanyDetailActivity
import com.selrevio.talent.vm.MineViewModel

/**
 * 收藏的单位列表的view
 */
class FavoriteCompanyFragment : ViewModelFragment<MineViewModel>(R.layout.fragment_recycler_view) {

    override val viewModel: MineViewModel by viewModels()

    /**
     * The adapter is a fragment field, so it and its data outlive any one view created for this
     * fragment.
     */
    private val mAdapter =
        object : BaseQuickAdapter<FavoriteCompany, BaseViewHolder>(R.layout.item_favorite_company), LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: FavoriteCompany) {
                with(holder) {
                    setText(R.id.tvCompanyTrade, "${item.trade_cn}·${item.nature_cn}·${item.scale_cn}")
                        .setText(R.id.tvCompanyName, item.companyname)
                        .setText(R.id.tvTipsTime, item.refreshtime_cn)
                        .setText(R.id.tvFavoriteTime, item.addtime_cn)
                        .setText(R.id.tvRecruit, "在招职位${item.jobs_count}个")
                        .setGone(R.id.tvRecruit, item.jobs_count.isNullOrEmpty())

                    val ivLogo = getView<ImageView>(R.id.ivLogo)
                    // Only a non-null logo is loaded, drawn as a circle with the company avatar as
                    // placeholder.
                    item.logo?.let {
                        ivLogo.loadCircleImage(it, placeholder = R.mipmap.avatar_company)
                    }
                }
            }
        }

    override fun initUI(savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            setOnRefreshListener { getFavoriteCompany(true) }
        }
        initRecyclerView()
    }

    private fun initRecyclerView() = with(requireView().findViewById<RecyclerView>(R.id.recyclerView)) {
        mAdapter.run {
            loadMoreModule.setOnLoadMoreListener { getFavoriteCompany(false) }
            // Returning true consumes the long press, so the item click does not also open the
            // detail screen; rows with a null id do nothing.
            setOnItemLongClickListener { _, _, position ->
                data[position].id?.let {
                    popupFavorite.setData(it).showPopupWindow()
                }
                true
            }
            setOnItemClickListener { _, _, position ->
                data[position].id?.let { CompanyDetailActivity.startActivity(requireContext(), it) }
            }
            // This guard keeps the empty view from being inflated again when initRecyclerView runs
            // for a new view while the same adapter is reused.
            if (!hasEmptyView()) {
                val empty = layoutInflater.inflate(R.layout.layout_empty_list, null)
                empty.findViewById<TextView>(R.id.tvContent).text = "暂无收藏企业信息"
                setEmptyView(empty)
            }
        }
        adapter = mAdapter
    }

    override fun initData() {
        getFavoriteCompany(true)
    }

    /**
     * 获取收藏的单位列表
     */
    private fun getFavoriteCompany(refresh: Boolean) {
        viewModel.getFavoriteCompany(refresh)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.run {
            companyLiveData.observe(this@FavoriteCompanyFragment, Observer {
                mAdapter.run {
                    // Page 1 replaces the rows and later pages append: ten rows on page 1 gives
                    // 10, then ten more on page 2 gives 20.
                    if (it.page == 1) data.clear()
                    data.addAll(it.list)
                    quickLoadMore(it)
                }
                // This runs for load-more results too, so the header always stops after any
                // response.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            })

            cancelLiveData.observe(this@FavoriteCompanyFragment, Observer {
                toast("取消关注成功")
                // Reloading from the first page drops the cancelled company from the list.
                initData()
            })
        }
    }

    companion object {
        fun newInstance() = FavoriteCompanyFragment()
    }

    /**
     * Carries the chosen company id from the first popup to the confirmation popup.
     */
    private var sltId: String? = null

    /**
     * Lazy creation defers requireContext until the first long press, when the fragment is
     * attached.
     */
    private val popupFavorite: FavoritePopupWindow by lazy {
        FavoritePopupWindow(requireContext(), cancel = {
            sltId = it
            favoritePopup.setContent("是否取消收藏?", position = 0).showPopupWindow()
        })
    }

    /**
     * 取消关注的弹窗
     */
    private val favoritePopup: TipsPopupWindow by lazy {
        TipsPopupWindow(requireContext(), confirm = {
            sltId?.let {
                // A null sltId sends no request.
                viewModel.cancelFavoriteCompany(it)
            }
        })
    }
}
