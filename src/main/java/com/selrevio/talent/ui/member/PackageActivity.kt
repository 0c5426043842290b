/*
 * Lists a package's purchase options, tracks which one the user picks and starts payment with the
 * chosen method. Extras set by startActivity drive the mode: a type picks which options to load,
 * and the isPayment flag switches to paying an existing order loaded by its id. View model
 * LiveData fills the list, labels and confirm price. The selected index is shared by row binding,
 * click handling and toPay. In payment mode a countdown to the order's cancel time toggles the
 * confirm button, and a pay-success event on the bus confirms the order and closes the screen.
 */
package com.selrevio.talent.ui.member

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.extension.singleTop
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.MemberOption
import com.selrevio.talent.entity.mine.OptionInfo
import com.selrevio.talent.vm.MemberViewModel
import java.text.DecimalFormat

class PackageActivity : ViewModelActivity<MemberViewModel>(R.layout.activity_member_package) {

    companion object {

        /**
         * Stores type under EXTRA_KEY, jid under EXTRA_KEY_THIRD (null becomes ""), isPayment
         * under EXTRA_KEY_FOUR and oid under EXTRA_KEY_SECOND (may stay null); isPayment makes the
         * screen load and pay the order oid instead of an option list.
         */
        fun startActivity(context: Context, type: String, jid: String? = null, oid: String? = null, isPayment: Boolean = false){
            val intent = Intent(context, PackageActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", type)
            intent.putExtra("EXTRA_KEY_THIRD", jid ?: "")
            intent.putExtra("EXTRA_KEY_FOUR", isPayment)
            intent.putExtra("EXTRA_KEY_SECOND", oid)
            context.startActivity(intent)
        }

    }

    private var type: String? = null

    /**
     * Checks rbPayWX first, so "wxpay" wins if both were checked; with neither checked it returns
     * "", which the confirm handler treats as no method chosen.
     */
    private fun getPayType(): String{
        val rbWX = findViewById<RadioButton>(R.id.rbPayWX)
        return if (rbWX.isChecked) {
            "wxpay"
        } else {
            val rbALi = findViewById<RadioButton>(R.id.rbPayAli)
            if (rbALi.isChecked) "alipay" else ""
        }
    }

    override val viewModel: MemberViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        type = intent.getStringExtra("EXTRA_KEY")
        // The tip shows only for type "active_communication" together with a jid of exactly "-1".
        findViewById<TextView>(R.id.tvTips).visibility = if (type == "active_communication" && intent.getStringExtra("EXTRA_KEY_THIRD") == "-1") View.VISIBLE else View.GONE
        initRecyclerView()
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            val payType = getPayType()
            // The empty method is tested first, so neither purchase path runs without one;
            // "famous" goes to buyFamous, which receives no selected option, while every other
            // type goes through toPay.
            when{
                payType == "" -> showMessage(getString(R.string.please_select_mode_of_payment))
                type == "famous" -> viewModel.buyFamous(this, payType)
                else -> toPay()
            }
        }
        findViewById<TitleBar>(R.id.titleBar).setRightClickListener {
            SetMealActivity.startActivity(this)
        }
        // The top view and the time frame appear only in payment mode.
        findViewById<View>(R.id.viewTop).visibility = if (intent.getBooleanExtra("EXTRA_KEY_FOUR", false)) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.frameTime).visibility = if (intent.getBooleanExtra("EXTRA_KEY_FOUR", false)) View.VISIBLE else View.GONE
    }

    /**
     * Index into mAdapter.data; it starts at 0 to match fillUI, which labels the confirm button
     * with the first option's price.
     */
    var selected = 0

    private val mAdapter =
        object : BaseQuickAdapter<OptionInfo, BaseViewHolder>(R.layout.item_member_options), LoadMoreModule{
            // The unit price reads like "（5元/月）" for my_unit_price 5 and unit 月, and is hidden for
            // the "famous" type.
            override fun convert(holder: BaseViewHolder, item: OptionInfo) {
                holder.setText(R.id.tvTime, item.name)
                    .setText(R.id.tvPrice, getString(R.string.price_format, item.price))
                    .setText(R.id.tvUnitPrice, "（${item.my_unit_price}元/${item.unit}）")
                    .setVisible(R.id.tvUnitPrice, type != "famous")
                // Highlighting is decided at bind time from selected, so a click must rebind rows
                // for the old highlight to clear.
                holder.itemView.isSelected = holder.layoutPosition == selected
            }
        }

    private fun initRecyclerView(){
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.setOnItemClickListener { _, _, position ->
            selected = position
            // For an option priced 30 the button reads the pay_now text followed by "30元".
            findViewById<TextView>(R.id.tvConfirm).text = "${getString(R.string.pay_now)}${mAdapter.data[position].price}元"
            mAdapter.notifyDataSetChanged()
        }
        recyclerView.adapter = mAdapter
    }


    override fun initData() {
        // Payment mode loads the order by oid, using "" when none was passed; otherwise "refresh"
        // is mapped to "auto_refresh_jobs", any other type is passed as is, and a null type loads
        // nothing.
        if (intent.getBooleanExtra("EXTRA_KEY_FOUR", false)){
            viewModel.orderDetail(intent.getStringExtra("EXTRA_KEY_SECOND") ?: "")
        } else {
            when(type){
                "refresh" -> viewModel.incrementList("auto_refresh_jobs")
                else -> type?.let {
                    viewModel.incrementList(it)
                }
            }
        }
    }

    private fun fillUI(item: MemberOption){
        findViewById<LinearLayout>(R.id.framePay).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvName).text = item.catname
        findViewById<TextView>(R.id.tvDesc).text = item.cattip
        mAdapter.setNewInstance(item.list?.toMutableList())
        item.list?.let {
            if (it.size > 0) findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.pay_now) + it[0].price + "元"
        }
    }

    /**
     * Pads to at least two digits: 5 becomes "05", while 125 stays "125".
     */
    private val format = DecimalFormat("00")

    override fun initObserver() {
        super.initObserver()
        viewModel.incrementLiveData.observe(this, Observer {
            fillUI(it)
        })
        // A successful payment confirms the order id held in the view model, then closes the
        // screen; a failure only shows a message and leaves the screen open.
        LiveDataBus.toObserve(PaySuccessEvent::class.java).observe(this, Observer { event ->
            if (event.status) {
                viewModel.confirmPay(viewModel.oidLiveData.value.toString())
                showMessage("支付成功")
                finish()
            } else {
                showMessage("支付失败")
            }
        })
        viewModel.orderDetailLiveData.observe(this, Observer {
            findViewById<LinearLayout>(R.id.framePay).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvName).text = it.catname
            findViewById<TextView>(R.id.tvDesc).text = it.cattip
            mAdapter.setNewInstance(it.list.toMutableList())
            it.list?.let {
                if (it.size > 0) findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.pay_now) + it[0].price + "元"
            }
            // Seconds left until the cancel time, in milliseconds; with no order_info it is
            // negative, so no time remains to count down.
            viewModel.countdown(((it.order_info?.sys_cancel_time ?: 0L) - System.currentTimeMillis() / 1000) * 1000)
        })
        viewModel.countdownLiveData.observe(this, Observer {
            viewModel.orderDetailLiveData.value?.order_info?.let {
                // Recomputed from the clock on each tick rather than taken from the emitted value;
                // with no order_info nothing is updated.
                val time = it.sys_cancel_time - System.currentTimeMillis() / 1000
                // time is whole seconds, so exactly one of llTime (time of 1 or more) and the
                // cancelled frame (time of 0 or less) is visible.
                findViewById<LinearLayout>(R.id.llTime).visibility = if (time > 0) View.VISIBLE else View.GONE
                findViewById<RelativeLayout>(R.id.frameOrderCancelled).visibility = if (time < 1L) View.VISIBLE else View.GONE
                // The day part is computed but never shown, so the hours count whole days too:
                // 90000 seconds left shows 25:00:00.
                val day = format.format(time / 86400)
                val hour = format.format(time / 3600)
                // For 3725 seconds left: hour 3725/3600 = 1 → "01", minute (3725%3600)/60 = 2 →
                // "02", second 3725%60 = 5 → "05".
                val minute = format.format((time % 3600) / 60)
                val second = format.format(time % 60)
                findViewById<TextView>(R.id.tvHour).text = hour
                findViewById<TextView>(R.id.tvMin).text = minute
                findViewById<TextView>(R.id.tvSecond).text = second
                // Once the cancel time has passed, confirm is disabled and dimmed to 0.6 alpha, so
                // no payment can start.
                if (time < 1){
                    findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                    findViewById<TextView>(R.id.tvConfirm).alpha = 0.6f

                } else {
                    findViewById<TextView>(R.id.tvConfirm).isEnabled = true
                    findViewById<TextView>(R.id.tvConfirm).alpha = 1.0f
                }
            }
        })
    }

    private fun toPay(){
        // An existing order is paid by its oid alone; only new purchases build the service
        // parameters below.
        if (intent.getBooleanExtra("EXTRA_KEY_FOUR", false)){
            viewModel.orderPay(this, intent.getStringExtra("EXTRA_KEY_SECOND") ?: "", getPayType())
        } else {
            val param = hashMapOf(
                "service_type" to type,
                // with no option loaded there is nothing to buy yet
                "service_id" to (mAdapter.data.getOrNull(selected)?.id ?: return),
            "payment_name" to getPayType())
            // A non-empty jid extra sets jobs_id first; a jobs_id in the loaded order's params,
            // when present, overwrites it.
            if (!intent.getStringExtra("EXTRA_KEY_THIRD").isNullOrEmpty()) param["jobs_id"] = intent.getStringExtra("EXTRA_KEY_THIRD")
            viewModel.orderDetailLiveData.value?.order_info?.params?.jobs_id?.let {
                param["jobs_id"] = it
            }
            viewModel.comBuyIncrement(this, getPayType(), param)
        }
    }

}
