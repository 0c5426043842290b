/*
 * Shows the user's invitation records with three filter tabs (all, with resume, without resume),
 * the totals for each, and a paged list with pull-to-refresh and load-more. Tapping a tab stores
 * its code in type, moves the check mark and reloads from the first page. Every request, refresh
 * or load-more, passes the current type to InviteViewModel. Each recordLiveData emission updates
 * the totals, replaces or extends the list depending on its page, and decides whether more pages
 * can be loaded.
 */
package com.selrevio.talent.ui.mine.invite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.InviteRecord
import com.selrevio.talent.vm.InviteViewModel

/**
 * 邀请记录
 */
class InviteRecordActivity : ViewModelActivity<InviteViewModel>(R.layout.activity_invite_record) {

    private val mAdapter = InviteRecordAdapter(R.layout.item_invite_record)
    /**
     * This is sent with every request, including load-more, so later pages keep the filter last
     * chosen.
     */
    private var type = "2"  // 0无简历 1有简历 2全部

    override val viewModel: InviteViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        // Each tab sets type before reloading because getInviteRecord reads the field at call
        // time; in the other order the reload would use the previous filter.
        findViewById<ConstraintLayout>(R.id.frameAll).setOnClickListener {
            type = "2"
            refreshFrame()
            initData()
        }
        findViewById<ConstraintLayout>(R.id.frameNone).setOnClickListener {
            type = "0"
            refreshFrame()
            initData()
        }
        findViewById<ConstraintLayout>(R.id.frameRegister).setOnClickListener {
            type = "1"
            refreshFrame()
            initData()
        }

        initRecyclerView()

        // Pull-to-refresh reloads from the first page with the current filter.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            initData()
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter.apply {
            // Load-more asks for the next page without clearing the list; the observer appends the
            // result.
            loadMoreModule.setOnLoadMoreListener {
                getInviteRecord(false)
            }
        }
        // The adapter shows this view when its data list is empty, for example after a filter with
        // no records.
        mAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_list, null).apply {
            findViewById<TextView>(R.id.tvContent).text = "暂无记录"
        })
    }

    override fun initData() {
        getInviteRecord(true)
    }

    private fun getInviteRecord(refresh: Boolean) {
        viewModel.getInviteRecord(refresh, type)
    }

    /**
     * This runs on every emission, so totals from a load-more response also overwrite the header
     * counts.
     */
    fun fillUI(item: InviteRecord) {
        findViewById<TextView>(R.id.tvAll).text = item.all
        findViewById<TextView>(R.id.tvNone).text = item.no_resume_count
        findViewById<TextView>(R.id.tvRegister).text = item.resume_count
    }

    private fun refreshFrame() {
        // For a type of "0", "1" or "2", exactly one check mark is visible.
        findViewById<ImageView>(R.id.ivAllSelected).visibility = if (type == "2") View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ivNoneSelected).visibility = if (type == "0") View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ivRegisterSelected).visibility = if (type == "1") View.VISIBLE else View.GONE
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.recordLiveData.observe(this) {
            fillUI(it)
            mAdapter.run {
                // Page 1 replaces the list (refresh or tab change); any other page is appended.
                if (it.page == 1) {
                    data.clear()
                }
                data.addAll(it.list)
                // A full page of 10 keeps load-more on; a short page, for example 7 items, marks
                // the end and turns it off.
                loadMoreModule.isEnableLoadMore = it.list.size == 10
                loadMoreModule.loadMoreComplete()
                notifyDataSetChanged()
            }
            // This is called on every emission, including load-more results, which is harmless
            // when no refresh is running.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, InviteRecordActivity::class.java).singleTop())
        }
    }

}
