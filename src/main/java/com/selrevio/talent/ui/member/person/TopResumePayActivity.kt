/*
 * Shows the choices for pinning a resume to the top and pays for the chosen one, in one of two
 * modes set by the EXTRA_KEY_THIRD flag. In payment mode, initData loads an existing order through
 * orderDetail and a countdown runs until the order's cancel time; otherwise it loads the options
 * through incrementInfo(1). The observers fill TopResumePayAdapter and price tvConfirm from the
 * first option. Taps on a row or on the points toggle reprice the button through the shared
 * selected index. Confirm calls orderPay in payment mode and buyIncrement otherwise, and the
 * result comes back through PaySuccessEvent or pointsPayLiveData.
 */
package com.selrevio.talent.ui.member.person

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import androidx.activity.viewModels
import androidx.core.text.toSpanned
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.extension.singleTop
import com.selrevio.common.kit.span.CustomClickSpan
import com.selrevio.talent.R
import com.selrevio.talent.ui.setting.StatusPageActivity
import com.selrevio.talent.vm.MemberViewModel
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_top_resume_pay.*

class TopResumePayActivity : ViewModelActivity<MemberViewModel>(R.layout.activity_top_resume_pay) {

    // viewModels() scopes the MemberViewModel to this activity, so every observer and click
    // handler below reads the same LiveData values.
    override val viewModel: MemberViewModel by viewModels()

    companion object {

        // EXTRA_KEY is the id handed to orderDetail and orderPay in payment mode, and is sent as
        // resume_id otherwise; EXTRA_KEY_THIRD picks the mode and is re-read from the intent
        // wherever it matters.
        fun startActivity(context: Context, resumeId: String, isPayment: Boolean = false) {
            val intent = Intent(context, TopResumePayActivity::class.java)
            intent.putExtra("EXTRA_KEY", resumeId)
            intent.putExtra("EXTRA_KEY_THIRD", isPayment)
            intent.singleTop()
            context.startActivity(intent)
        }
    }
    // "#.##" keeps at most two decimals and drops trailing zeros, for example 12.5f gives "12.5"
    // and 30f gives "30"; public because the adapter formats its rows with it.
    fun getDecimal(price: Float): String=DecimalFormat("#.##").format(price)
    // An empty result means neither radio button is checked, and the confirm handler rejects that
    // before anything else.
    private fun getPayType(): String = if (rbPayWX.isChecked) "wxpay" else if (rbPayAli.isChecked) "alipay" else ""


    // The adapter keeps this activity so it can read selected and getDecimal while binding rows.
    private val mAdapter = TopResumePayAdapter(this, R.layout.item_member_options)
    // Pads countdown parts to two digits, so 5 becomes "05".
    private val format = DecimalFormat("00")
    // Index into choose_arr of the chosen option; the adapter compares it with each row's position
    // to highlight it, and it starts at 0 to match the observers, which price the button from
    // choose_arr[0].
    var selected=0;
    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        initRecyclerView()
        // The payment type is checked before the duration, so with nothing chosen the user first
        // sees the payment-mode message.
        tvConfirm.setOnClickListener {
            if (getPayType()==""){
                showMessage(getString(R.string.please_select_mode_of_payment))
                return@setOnClickListener
            }
            if (selected>-1){
                toPay()
            }else{
                showMessage("请选择置顶时长")
            }
        }
        // Toggles points deduction and reprices the button from the selected option, reading the
        // list from whichever LiveData the current mode loaded; before that data arrives the
        // toggle still flips but the text stays as it was.
        tvSelectPoints.setOnClickListener {
           tvSelectPoints.isSelected=!tvSelectPoints.isSelected
           if (intent.getBooleanExtra("EXTRA_KEY_THIRD",false)) {
               val info = viewModel.orderDetailLiveData.value
               if (info != null) {
                   if (info.choose_arr != null && info.choose_arr.size > 0) {
                       if (tvSelectPoints.isSelected) {
                           tvConfirm.text = getString(R.string.pay_now)+getDecimal(info.choose_arr[selected].price_points)+"元"
                       } else {
                           tvConfirm.text = getString(R.string.pay_now)+getDecimal(info.choose_arr[selected].price)+"元"
                       }
                   }
               }
           }else{
               val info = viewModel.incrementInfoLiveData.value
               if (info != null) {
                   if (info.choose_arr != null && info.choose_arr.size > 0) {

                       if (tvSelectPoints.isSelected) {
                           tvConfirm.text = getString(R.string.pay_now)+ getDecimal(info.choose_arr[selected].price_points)+"元"
                       } else {
                           tvConfirm.text =  getString(R.string.pay_now)+ getDecimal(info.choose_arr[selected].price)+"元"
                       }
                   }
               }
           }
        }
        // Payment mode shows the header and countdown frame and hides the points toggle, while the
        // order observer may still preselect it from is_deductible.
        viewTop.visibility = if (intent.getBooleanExtra("EXTRA_KEY_THIRD",false)) View.VISIBLE else View.GONE
        frameTime.visibility = if (intent.getBooleanExtra("EXTRA_KEY_THIRD",false)) View.VISIBLE else View.GONE
        tvSelectPoints.visibility = if (intent.getBooleanExtra("EXTRA_KEY_THIRD",false)) View.GONE else View.VISIBLE

    }

    private fun initRecyclerView() {
        recyclerView.adapter = mAdapter
        // The position is stored before notifyDataSetChanged so that convert moves the highlight
        // to the tapped row.
        mAdapter.setOnItemClickListener { _, _, position ->
            selected=position
           if (tvSelectPoints.isSelected){
               tvConfirm.text = getString(R.string.pay_now)+getDecimal(mAdapter.data[position].price_points)+"元"
           }else{
               tvConfirm.text = getString(R.string.pay_now)+getDecimal(mAdapter.data[position].price)+"元"
           }
            val bean = mAdapter.data[position]
            // The balance is read only from incrementInfoLiveData, which initData loads only
            // outside payment mode, so in payment mode the points label is not rebuilt here.
            val mypoints = viewModel.incrementInfoLiveData.value?.mypoints
            // The deduction amount shown is price minus price_points, for example 30 − 25 gives
            // "抵扣5元".
            val price=bean.price-bean.price_points
            if (mypoints != null) {
                // The label shows the option's points cost when the balance exceeds it, and the
                // whole balance otherwise: with points 500, a balance of 800 shows 500 and a
                // balance of 300 shows 300.
                if (bean.points < mypoints) {
                    tvSelectPoints.text= SpannableStringBuilder().apply {
                        append("使用")
                        // The arguments are evaluated left to right, so the start is the length
                        // before the number is appended and the end is the length after it; with
                        // "使用" already present and "500" appended, the span covers [2, 5).
                        setSpan(
                            CustomClickSpan({ }, R.color.R23),
                            this.length, this.append(getDecimal(bean.points)).length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE

                        )
                        append("积分抵扣${getDecimal(price)}元")
                    }.toSpanned()
                } else {
                    tvSelectPoints.text = SpannableStringBuilder().apply {
                        append("使用")
                        setSpan(
                            CustomClickSpan({ }, R.color.R23),
                            this.length, this.append(getDecimal(mypoints)).length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE

                        )
                        append("积分抵扣${getDecimal(price)}元")
                    }.toSpanned()

                }
            }
            // Rebinding every row clears the old highlight as well as drawing the new one.
            mAdapter.notifyDataSetChanged()
        }
    }

    // In payment mode the existing order is paid by its id. Otherwise buyIncrement gets type "1",
    // the selected option's days, the resume id, is_deductible as "1" or "0" from the toggle, and
    // the balance truncated to an integer as deductible.
    private fun toPay() {
        val resume_id = intent.getStringExtra("EXTRA_KEY") ?: ""
        if (intent.getBooleanExtra("EXTRA_KEY_THIRD",false)) {
            viewModel.orderPay(this, intent.getStringExtra("EXTRA_KEY") ?: "", getPayType())
        } else {
            if (intent.getBooleanExtra("EXTRA_KEY_THIRD",false)) {
                var point = "0"
                val resumeId = viewModel.orderDetailLiveData.value?.order_info?.params?.resume_id
                val orderDetail = viewModel.orderDetailLiveData.value
                if (orderDetail != null) {
                    point = if (tvSelectPoints.isSelected) {
                        "1"
                    } else {
                        "0"
                    }
                    val hashMap = hashMapOf<String, Any?>(
                        "type" to "1",
                        "days" to orderDetail.choose_arr[0].days,
                        "resume_id" to resumeId,
                        "payment_name" to getPayType(),
                        "is_deductible" to point,
                        "deductible" to orderDetail.mypoints.toInt().toString()
                    )
                    viewModel.buyIncrement(this, getPayType(), hashMap)
                }

            }else{
                // Nothing is sent if the options have not loaded or the list is empty.
                val data = viewModel.incrementInfoLiveData.value
                if (data != null) {
                    if (data.choose_arr != null && data.choose_arr.size>0){
                        var point = "0"
                        if (tvSelectPoints.isSelected) {
                            point = "1"
                        }
                        val hashMap = hashMapOf<String, Any?>(
                            "type" to "1",
                            "days" to data.choose_arr[selected].days,
                            "resume_id" to resume_id,
                            "payment_name" to getPayType(),
                            "is_deductible" to point,
                            "deductible" to viewModel.incrementInfoLiveData.value?.mypoints?.toInt().toString()
                        )
                        viewModel.buyIncrement(this, getPayType(), hashMap)
                    }

                }
            }

        }

    }

    // The mode decides which request runs, and the replies are handled by the observers in
    // initObserver.
    override fun initData() {
        if (intent.getBooleanExtra("EXTRA_KEY_THIRD",false)) {
            viewModel.orderDetail(intent.getStringExtra("EXTRA_KEY") ?: "")
        } else {
            viewModel.incrementInfo(1)
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Replaces the rows, builds the points label from the first option and prices the button
        // at its full price, because the points toggle starts unselected.
        viewModel.incrementInfoLiveData.observe(this) {
            mAdapter.setNewInstance(it.choose_arr)
            if(it.choose_arr.size>0){
                val data = it.choose_arr[0]
                val price = data.price-data.price_points
                if (data.points < it.mypoints) {
                    tvSelectPoints.text = SpannableStringBuilder().apply {
                        append("使用")
                        setSpan(
                            CustomClickSpan({ }, R.color.R23),
                            this.length, this.append(getDecimal(data.points)).length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE

                        )
                        append("积分抵扣${getDecimal(price)}元")
                    }.toSpanned()
                } else {
                    tvSelectPoints.text = SpannableStringBuilder().apply {
                        append("使用")
                        setSpan(
                            CustomClickSpan({ }, R.color.R23),
                            this.length, this.append(getDecimal(it.mypoints)).length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE

                        )
                        append("积分抵扣${getDecimal(price)}元")
                    }.toSpanned()
                }
                tvConfirm.text = getString(R.string.pay_now)+getDecimal(data.price)+"元"
            }
        }
        // On success, confirmPay gets the order id held in oidLiveData before the screen closes; a
        // failure only shows a message and leaves the screen open so the user can retry.
        LiveDataBus.toObserve(PaySuccessEvent::class.java).observe(this) {
            if (it.status) {
                viewModel.confirmPay(viewModel.oidLiveData.value.toString())
                showMessage("支付成功");
                finish()
            } else {
                showMessage("支付失败")
            }
        }

        // Handles a purchase reported through pointsPayLiveData by opening the status page and
        // closing this screen; a false value is ignored.
        viewModel.pointsPayLiveData.observe(this) {
            if (it) {
                    showMessage(getString(R.string.successful_purchase))
                    StatusPageActivity.startActivity(
                        this, "1", "购买服务", "购买成功", "你已成功购买置顶简历"
                    )
                    finish()
            }
        }
        // Payment mode uses the same label logic as the observer above, and when the order has
        // is_deductible 1 it also preselects the toggle and prices the button from price_points.
        viewModel.orderDetailLiveData.observe(this) {
            mAdapter.setNewInstance(it.choose_arr.toMutableList())
            if(it.choose_arr.size>0){
                val data = it.choose_arr[0]
                val price = data.price-data.price_points
                if (data.points < it.mypoints) {
                    tvSelectPoints.text = SpannableStringBuilder().apply {
                        append("使用")
                        setSpan(
                            CustomClickSpan({ }, R.color.R23),
                            this.length, this.append(getDecimal(data.points)).length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE

                        )
                        append("积分抵扣${getDecimal(price)}元")
                    }.toSpanned()
                } else {
                    tvSelectPoints.text = SpannableStringBuilder().apply {
                        append("使用")
                        setSpan(
                            CustomClickSpan({ }, R.color.R23),
                            this.length, this.append(getDecimal(it.mypoints)).length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE

                        )
                        append("积分抵扣${getDecimal(price)}元")
                    }.toSpanned()
                }
                if (it.is_deductible==1) {
                    tvSelectPoints.isSelected=true
                    tvConfirm.text = getString(R.string.pay_now)+getDecimal(it.choose_arr[0].price_points)+"元"
                }else{
                    tvConfirm.text = getString(R.string.pay_now)+getDecimal(data.price)+"元"
                }

            }
            // sys_cancel_time is in epoch seconds, so the current millis are converted to seconds;
            // countdown takes the time left in milliseconds. A missing order info gives a negative time.
            val time: Long = (it.order_info?.sys_cancel_time ?: 0L) - System.currentTimeMillis() / 1000
            viewModel.countdown(time * 1000)
        }
        // Each tick recomputes the time left from the wall clock instead of using the emitted
        // value. For example, 3725 seconds shows 01:02:05, and the hours are not capped, so 90000
        // seconds shows "25".
        viewModel.countdownLiveData.observe(this) {
            viewModel.orderDetailLiveData.value?.order_info?.run {
                val timeLeft = (sys_cancel_time - System.currentTimeMillis() / 1000)
                llTime.visibility = if (timeLeft > 0) View.VISIBLE else View.GONE
                // Once no whole second is left, the timer row is hidden, the cancelled frame is
                // shown, and confirm is disabled and dimmed.
                frameOrderCancelled.visibility = if (timeLeft < 1) View.VISIBLE else View.GONE

                // 计算时, whole days included, as no day is shown
                val hour = timeLeft / 3600
                val hourString = format.format(hour)

                // 计算分
                val minute = (timeLeft % 3600) / 60
                val minuteString = format.format(minute)

                // 计算秒
                val second = (timeLeft % 60)
                val secondString = format.format(second)

                tvHour.text = hourString
                tvMin.text = minuteString
                tvSecond.text = secondString
                tvConfirm.let { confirm ->
                    (if (timeLeft < 1) {
                        confirm.isEnabled = false
                        0.6f
                    } else {
                        confirm.isEnabled = true
                        1.0f
                    }).also { confirm.alpha = it }
                }
            }
        }
    }
}
