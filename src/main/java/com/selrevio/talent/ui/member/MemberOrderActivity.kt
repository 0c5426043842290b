/*
 * Shows membership orders as a paged RecyclerView list with pull-to-refresh and load-more. initUI
 * wires the refresh listener and the adapter, and initData requests the first page. Both the
 * refresh and load-more listeners call orderList, which asks MemberViewModel for a refresh or for
 * the next page. Results arrive through orderLiveData, and the observer either replaces or extends
 * the adapter's rows, then updates the load-more state and stops the refresh animation.
 */
package com.selrevio.talent.ui.member

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.singleTop
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.MemberOrder
import com.selrevio.talent.vm.MemberViewModel

/**
 * 会员订单
 */
class MemberOrderActivity : ViewModelActivity<MemberViewModel>(R.layout.activity_recycler_view) {

    /**
     * viewModels() scopes the view model to this activity, so its state survives configuration
     * changes.
     */
    override val viewModel: MemberViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        findViewById<TitleBar>(R.id.titleBar).setTitleContent(getString(R.string.member_order))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { orderList(true) }
        initRecyclerView()
    }

    companion object {

        /**
         * 跳转到会员订单
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, MemberOrderActivity::class.java).singleTop())
        }
    }

    /**
     * Mixing in LoadMoreModule gives the adapter the loadMoreModule that initRecyclerView
     * registers its listener on and that quickLoadMore receives.
     */
    private val mAdapter = object :
        BaseQuickAdapter<MemberOrder, BaseViewHolder>(R.layout.item_member_order),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: MemberOrder) {
            holder.setText(R.id.tvOrderId, item.oid)
                .setText(R.id.tvName, item.service_name)
                .setText(R.id.tvStatus, if (item.is_paid != "1") "已支付" else "待支付")
                .setText(R.id.tvTime, item.addtime)
                .setText(R.id.tvPayWay, item.payment_cn)
                .setText(R.id.tvPay, item.pay_amount)
        }
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.loadMoreModule.setOnLoadMoreListener { orderList(false) }
        // The empty view is only set when the adapter has none, so running this setup again does
        // not replace it.
        if (!mAdapter.hasEmptyView()) {
            mAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_list, null).apply { findViewById<TextView>(R.id.tvContent).text = "暂无数据" })
        }
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        orderList(true)
    }

    /**
     * 获取会员订单
     */
    private fun orderList(refresh: Boolean) {
        viewModel.orderList(refresh)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.orderLiveData.observe(this) { data ->
            mAdapter.apply {
                // A page value of 1 marks a fresh load, such as the first request or a
                // pull-to-refresh, so the old rows are cleared first. Any later page is appended
                // to the rows already shown.
                if (data.page == 1) {
                    this.data.clear()
                }
                this.data.addAll(data.list)
                quickLoadMore(data)
            }
            // This runs for every result, including load-more pages, so the refresh indicator is
            // stopped whichever request produced the data.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
    }

}
