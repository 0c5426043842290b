/*
 * Shows a paged list of pending résumés and lets the user mark one as unsuitable. Pull-to-refresh
 * and the initial load ask the view model for the first page, load-more asks for the next, and one
 * observer merges each page into the adapter. A long press passes the item's did to the first
 * popup, which stores it in deleteId and opens a confirm popup. Confirming calls deletePending,
 * and its result triggers a toast and a fresh reload.
 */
package com.selrevio.talent.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.popup.FavoritePopupWindow
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.home.person.PersonDetailActivity
import com.selrevio.talent.vm.CompanyViewModel

class PendingActivity : ViewModelActivity<CompanyViewModel>(R.layout.activity_recycler_view) {
    companion object {

        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PendingActivity::class.java).singleTop())
        }
    }

    private val mAdapter = PendingAdapter(R.layout.item_favorite_talent)
    /**
     * Carries the id from the first popup to the confirm popup; while it is null, confirming sends
     * no delete.
     */
    var deleteId: String? = null

    /**
     * Created lazily, so neither popup exists until the first long press.
     */
    private val popupPending: FavoritePopupWindow by lazy {
        FavoritePopupWindow(this) {
            deleteId = it
            confirmPopup.setContent("该人才是否暂时不合适岗位需求?", 0).showPopupWindow()
        }
    }

    private val confirmPopup: TipsPopupWindow by lazy {
        TipsPopupWindow(this) {
            deleteId?.let { viewModel.deletePending(it) }
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        findViewById<TitleBar>(R.id.titleBar).setTitleContent(getString(R.string.resume_wait))
        findViewById<TitleBar>(R.id.titleBar).setBackgroundResource(R.color.white)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { pendingResume(true) }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        mAdapter.loadMoreModule.setOnLoadMoreListener { pendingResume(false) }

        // Returning true consumes the long press, so the item click does not also open the detail
        // screen.
        mAdapter.setOnItemLongClickListener { _, _, position ->
            mAdapter.data[position].did?.let {
                popupPending.setContent(it, getString(R.string.pending_cancel)).showPopupWindow()
            }
            true
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.data[position].resume_id?.let { PersonDetailActivity.startActivity(this, it) }
        }

        // The guard keeps the empty view from being set a second time.
        if (!mAdapter.hasEmptyView()) {
            mAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_list, null).apply {
                findViewById<TextView>(R.id.tvContent).text = "暂无待处理简历"
            })
        }

        recyclerView.adapter = mAdapter
    }

    override fun initData() = pendingResume(true)

    private fun pendingResume(refresh: Boolean) = viewModel.pendingResume(refresh)

    override fun initObserver() {
        super.initObserver()
        viewModel.pendingLiveData.observe(this) {
            // Page 1 marks a refresh, so old rows are dropped before adding; later pages are
            // appended.
            if (it.page == 1) mAdapter.data.clear()
            mAdapter.data.addAll(it.list)
            mAdapter.quickLoadMore(it)
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        viewModel.deletePendingLiveData.observe(this) {
            toast("暂不合适")
            // The list has changed on the server, so it is reloaded from page 1 rather than edited
            // locally.
            initData()
        }
    }

    override val viewModel: CompanyViewModel by viewModels()

}
