/*
 * Shows the user's favorited talents as a paged list backed by MineViewModel. getFavoriteTalent
 * sends requests: true for the first load or a pull-to-refresh, false for load-more. Results come
 * back on talentLiveData, where page 1 replaces the adapter's rows and later pages are appended. A
 * long press opens a popup whose callback asks the view model to cancel that favorite, and each
 * collectLiveData emission then reloads from the first page. A tap opens the person's detail
 * screen.
 */
package com.selrevio.talent.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.FavoriteTalent
import com.selrevio.talent.popup.FavoritePopupWindow
import com.selrevio.talent.ui.home.person.PersonDetailActivity
import com.selrevio.talent.vm.MineViewModel

class FavoriteTalentActivity : ViewModelActivity<MineViewModel>(R.layout.activity_recycler_view) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, FavoriteTalentActivity::class.java)
                .singleTop())
        }
    }

    override val viewModel by viewModels<MineViewModel>()

    /**
     * Adapter with load-more support; its rows are filled only by the talentLiveData observer,
     * never at construction.
     */
    private val mAdapter = object : BaseQuickAdapter<FavoriteTalent, BaseViewHolder>(R.layout.item_favorite_talent), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: FavoriteTalent) {
            // Each tag is hidden when its text is null or empty, so a recycled row does not show a
            // blank tag chip.
            holder.setText(R.id.tvName, item.fullname)
                .setText(R.id.tvState, item.current_cn)
                .setGone(R.id.tvTag1, item.experience_cn.isNullOrEmpty())
                .setGone(R.id.tvTag2, item.education_cn.isNullOrEmpty())
                .setGone(R.id.tvTag3, item.district_cn.isNullOrEmpty())
                .setText(R.id.tvTag1, item.experience_cn)
                .setText(R.id.tvTag2, item.education_cn)
                .setText(R.id.tvTag3, item.district_cn)
                .setText(R.id.tvExpect, "${item.intention_jobs} · ${item.wage_cn}")
                .setText(R.id.tvTime, item.favorites_addtime)
                .getView<ImageView>(R.id.ivPhoto)
                .apply {
                    // The photo is loaded only when a URL exists; the placeholder is the male
                    // avatar when sex equals "1" and the female avatar for any other value,
                    // including null.
                    item.photo_img?.run {
                        this@apply.loadCircleImage(
                            this, placeholder = if (item.sex == "1") {
                                R.mipmap.avatar_male
                            } else {
                                R.mipmap.avatar_female
                            }
                        )
                    }
                }
        }
    }

    /**
     * Built on the first long press and reused after that; its callback receives the resume id
     * given to setData and forwards it to cancelCollect.
     */
    private val popupFavorite: FavoritePopupWindow by lazy {
        FavoritePopupWindow(this) {
            viewModel.cancelCollect(it)
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        findViewById<TitleBar>(R.id.titleBar).setTitleContent(getString(R.string.favorite_talent))
        findViewById<TitleBar>(R.id.titleBar).setBackgroundResource(R.color.white)
        // Pull-to-refresh restarts paging from the first page; the talentLiveData observer calls
        // finishRefresh once the data arrives.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getFavoriteTalent(true)
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            mAdapter.run {
                loadMoreModule.setOnLoadMoreListener {
                    getFavoriteTalent(false)
                }
                // Rows without a resume_id do nothing; returning true consumes the long press so
                // it is not also handled as a click.
                setOnItemLongClickListener { _, _, position ->
                    data[position].resume_id?.run {
                        popupFavorite.setData(this).showPopupWindow()
                    }
                    true
                }
                setOnItemClickListener { _, _, position ->
                    data[position].resume_id?.run {
                        PersonDetailActivity.startActivity(this@FavoriteTalentActivity, this)
                    }
                }
                // The guard keeps the empty view from being inflated and replaced again if this
                // setup runs more than once.
                if (!hasEmptyView()) {
                    setEmptyView(
                        layoutInflater
                            .inflate(R.layout.layout_empty_list, null)
                            .apply {
                                findViewById<TextView>(R.id.tvContent).text = "暂无数据"
                            })
                }
            }
            adapter = mAdapter
        }
    }

    /**
     * Also called by the collectLiveData observer, so a cancelled favorite triggers a full reload
     * from page 1.
     */
    override fun initData() {
        getFavoriteTalent(true)
    }

    private fun getFavoriteTalent(refresh: Boolean) {
        viewModel.getFavoriteTalent(refresh)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.talentLiveData.observe(this) {
            mAdapter.run {
                // A first-page result replaces the rows, so a refresh or a reload after cancelling
                // does not duplicate entries; other pages are appended, and quickLoadMore then
                // updates the load-more state from the same result.
                if (it.page == 1) {
                    data.clear()
                }
                data.addAll(it.list)
                quickLoadMore(it)
            }
            // Runs on every emission, so a refresh started by the pull gesture ends whenever a
            // page arrives.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        viewModel.collectLiveData.observe(this) {
            toast("取消收藏成功")
            // Reloading from page 1 removes the cancelled favorite from the list instead of
            // editing the rows in place.
            initData()
        }
    }
}
