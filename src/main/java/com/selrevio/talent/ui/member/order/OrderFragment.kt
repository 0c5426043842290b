/*
 * Shows one tab of the user's order list and lets the user pay, cancel or delete orders. The tab
 * position passed to newInstance becomes a status code that filters every list request. Refreshes,
 * load-more, payment events, order-status events and cancel or delete results all call
 * getOrderList; its result comes back through orderLiveData into OrderAdapter. While the first
 * page is shown on the all or unpaid tabs, a countdown ticks down each unpaid order's remaining
 * time until the order turns into state "3".
 */
package com.selrevio.talent.ui.member.order

import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.OrderStatus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.talent.R
import com.selrevio.talent.adapter.order.OrderAdapter
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.member.MemberPayActivity
import com.selrevio.talent.ui.member.PackageActivity
import com.selrevio.talent.ui.member.person.SmartTagsPayActivity
import com.selrevio.talent.ui.member.person.TopResumePayActivity
import com.selrevio.talent.vm.MemberViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class OrderFragment : ViewModelFragment<MemberViewModel>(R.layout.fragment_recycler_view) {

    override val viewModel: MemberViewModel by viewModels()

    // Status filter sent as text to orderList; it is 0 until initUI maps the tab position.
    var status: Int? = 0

    val mAdapter = OrderAdapter()

    // Built on first long press; the callback gets back the position given to setContent and
    // cancels that row's order, sending "" when oid is null.
    private val cancelPopupTips by lazy {
        TipsPopupWindow(requireContext()) {
            val oid = mAdapter.data[it].oid
            viewModel.cancelOrder(oid ?: "")
        }
    }

    // Works like cancelPopupTips but deletes the order; it is only offered for rows whose is_paid
    // is "3".
    private val deletePopupTips by lazy {
        TipsPopupWindow(requireContext()) {
            val oid = mAdapter.data[it].oid
            viewModel.deleteOrder(oid ?: "")
        }
    }

    companion object {

        /**
         * Stores the tab position under "EXTRA_KEY" so initUI can turn it into a status code.
         */
        fun newInstance(position: Int): OrderFragment {
            return OrderFragment().apply {
                arguments = bundleOf("EXTRA_KEY" to position)
            }
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        arguments?.let {
            // The tab order differs from the status codes: position 2 gives status 4, 3 gives 2, 4
            // gives 3 and 1 gives 1; any other value gives 0.
            when (it.getInt("EXTRA_KEY")) {
                1 -> {
                    status = 1
                }

                2 -> {
                    status = 4
                }

                3 -> {
                    status = 2
                }

                4 -> {
                    status = 3
                }

                else -> status = 0
            }
        }

        // Pull-to-refresh reloads from the first page.
        refreshLayout.setOnRefreshListener {
            getOrderList(true)
        }

        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.run {
            // Load-more asks for the next page without clearing the rows already shown.
            mAdapter.loadMoreModule.setOnLoadMoreListener { getOrderList(false) }

            mAdapter.apply {
                // A row with is_paid "1" opens the payment screen that matches its order_type;
                // other order types do nothing, and is_paid "2" only shows a toast.
                setOnItemClickListener { _, _, position ->
                    if (data[position].is_paid == "1") {
                        when (data[position].order_type) {
                            "1" -> {
                                MemberPayActivity.startActivity(
                                    requireContext(),
                                    setMealInfo = null,
                                    mealName = data[position].service_name,
                                    oid = data[position].oid
                                )
                            }

                            "3" -> {
                                TopResumePayActivity.startActivity(
                                    requireContext(), data[position].oid ?: "", true
                                )
                            }

                            "4" -> {
                                SmartTagsPayActivity.startActivity(
                                    requireContext(), data[position].oid ?: "", true
                                )
                            }

                            "6" -> {
                                // Order types 6, 7, 8, 9, 12 and 15 share PackageActivity; only
                                // the package key differs, and isPayment is true so it opens for
                                // paying an existing order.
                                PackageActivity.startActivity(
                                    requireContext(),
                                    "download_resume",
                                    oid = data[position].oid ?: "",
                                    isPayment = true
                                )
                            }

                            "7" -> {
                                PackageActivity.startActivity(
                                    requireContext(),
                                    "sms",
                                    oid = data[position].oid ?: "",
                                    isPayment = true
                                )
                            }

                            "8" -> {
                                PackageActivity.startActivity(
                                    requireContext(),
                                    "stick",
                                    oid = data[position].oid ?: "",
                                    isPayment = true
                                )
                            }

                            "9" -> {
                                PackageActivity.startActivity(
                                    requireContext(),
                                    "emergency",
                                    oid = data[position].oid ?: "",
                                    isPayment = true
                                )
                            }

                            "12" -> {
                                PackageActivity.startActivity(
                                    requireContext(),
                                    "refresh",
                                    oid = data[position].oid ?: "",
                                    isPayment = true
                                )
                            }

                            "15" -> {
                                PackageActivity.startActivity(
                                    requireContext(),
                                    "active_communication",
                                    oid = data[position].oid ?: "",
                                    isPayment = true
                                )
                            }
                        }
                    } else if (data[position].is_paid == "2") {
                        showMessage(getString(R.string.order_paid))
                    }
                }

                // Long press on an order with is_paid "1" offers cancelling, and on "3" offers
                // deleting; other states show nothing.
                setOnItemLongClickListener { _, _, position ->
                    when (data[position].is_paid) {
                        "1" -> {
                            cancelPopupTips
                                .setContent("您确定要取消该订单吗？", position)
                                .showPopupWindow()
                        }

                        "3" -> {
                            deletePopupTips
                                .setContent("订单删除后无法恢复，是否确定删除该订单？", position)
                                .showPopupWindow()
                        }
                    }
                    // Returning true consumes the long press, so the normal click listener does
                    // not also fire.
                    true
                }
            }

            this@run.adapter = mAdapter
        }

        // Shown by the adapter when the list has no rows.
        mAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_notice, null).apply {
            findViewById<TextView>(R.id.tvContent).text = "暂无订单数据"
        })
    }

    override fun initData() {
        super.initData()
        getOrderList(true)
    }

    private fun getOrderList(refresh: Boolean) {
        // User type "1" lists orders of type "setmeal"; every other type lists "increment". The
        // host activity, when it is an OrderActivity, is also asked to reload its per-type counts.
        if (Constant.userType != "1") viewModel.orderList(
            refresh = refresh,
            type = "increment",
            status = status.toString()
        ) else viewModel.orderList(
            refresh = refresh, type = "setmeal", status = status.toString()
        )
        (requireActivity() as? OrderActivity)?.getOrderTypeCount()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.orderLiveData.observe(this) {
            mAdapter.apply {
                // Page 1 means a fresh load, so old rows are cleared before the new ones are
                // added.
                if (it.page == 1) {
                    data.clear()
                    if (status == 0) {
                        // The all tab (0) and unpaid tab (1) start a countdown of 24*60*60*1000 =
                        // 86,400,000 ms, which drives countdownLiveData.
                        viewModel.countdown(24 * 60 * 60 * 1000)
                    } else if (status == 1) {
                        viewModel.countdown(24 * 60 * 60 * 1000)
                    }
                }
                // The new rows are appended and the page is handed to quickLoadMore for the
                // load-more state.
                data.addAll(it.list)
                quickLoadMore(it)
            }

            refreshLayout.finishRefresh()
        }

        // Every countdown emission changes the rows in place and then redraws the whole list.
        viewModel.countdownLiveData.observe(this) {
            mAdapter.data.forEach { order ->
                if (order.is_paid == "1") {
                    if (order.residue_time > 0) {
                        // An unpaid order with residue_time 5 drops to 4 on this tick.
                        order.residue_time--
                    } else if (order.residue_time == 0L) {
                        // At zero the order becomes state "3", so a click no longer opens payment
                        // and a long press offers delete instead of cancel.
                        order.is_paid = "3"
                    }
                }
            }
            mAdapter.notifyDataSetChanged()
        }

        // A finished payment elsewhere reloads this list from page 1.
        LiveDataBus.toObserve(PaySuccessEvent::class.java).observe(this) {
            getOrderList(true)
        }

        LiveDataBus.toObserve(OrderStatus::class.java).observe(this) {
            getOrderList(true)
        }

        // Successful cancel and delete responses both reload from page 1, so the server's new
        // state replaces the row.
        viewModel.cancelOrderLiveData.observe(this) {
            getOrderList(true)
        }

        viewModel.deleteOrderLiveData.observe(this) {
            getOrderList(true)
        }
    }
}
