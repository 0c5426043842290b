/*
 * Runs the purchase screen for a highlighted tag in one of two modes, chosen by a boolean extra:
 * paying an existing order, or buying a new tag package. initData fetches either the order detail
 * or the package info through MemberViewModel. The matching LiveData observer then fills two lists
 * (duration options and tags), the points-deduction line and the price on the pay button. The
 * fields selected and labelPosition hold the chosen option and tag, and the adapters, click
 * handlers and toPay all read them. Payment goes through the view model, and its result arrives
 * via a bus event or pointsPayLiveData, which close the screen.
 */
package com.selrevio.talent.ui.member.person

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.extension.singleTop
import com.selrevio.common.kit.span.CustomClickSpan
import com.selrevio.talent.R
import com.selrevio.talent.entity.member.ChooseArr
import com.selrevio.talent.entity.member.Tag
import com.selrevio.talent.ui.setting.StatusPageActivity
import com.selrevio.talent.vm.MemberViewModel
import java.text.DecimalFormat

/**
 * 醒目标签付款页面
 */
class SmartTagsPayActivity : ViewModelActivity<MemberViewModel>(R.layout.activity_smart_tags_pay) {
    /**
     * Index into choose_arr of the loaded data; it starts at the first option, which the observers
     * also price by default, and item clicks here change it.
     */
    var selected: Int = 0
    /**
     * Index into the tag list that toPay uses for tag_id; it stays 0 until a tag row is clicked.
     */
    var labelPosition: Int = 0

    companion object {
        private const val EXTRA_KEY = "EXTRA_KEY"
        private const val EXTRA_KEY_THIRD = "EXTRA_KEY_THIRD"

        /**
         * @param isPayment 付款页面 传true；购买置顶时长 传false
         */
        fun startActivity(
            context: Context, resumeId: String, isPayment: Boolean = false
        ) {
            val intent = Intent(context, SmartTagsPayActivity::class.java)
            intent.putExtra(EXTRA_KEY, resumeId)
            intent.putExtra(EXTRA_KEY_THIRD, isPayment).singleTop()
            context.startActivity(intent)
        }
    }

    /**
     * Wires both lists and the two click handlers, then shows or hides the order-only parts by
     * mode.
     */
    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)

        initRecyclerView()

        //积分抵扣
        findViewById<TextView>(R.id.tvSelectPoints).setOnClickListener {
            // This selected state later decides both the shown price and the is_deductible value
            // sent by toPay.
            it.isSelected = !it.isSelected

            // Each mode reads its own LiveData; if nothing has loaded yet, the toggle still flips
            // but the button text stays as it was.
            if (intent.getBooleanExtra(EXTRA_KEY_THIRD, false)) {
                viewModel.orderDetailLiveData.value?.let { source ->
                    if (source.choose_arr.isNullOrEmpty().not()
                        && source.choose_arr!!.size > 0
                    ) {
                        // When selected, the button shows price_points of the option at selected,
                        // otherwise its full price; for example, price 30 and price_points 20
                        // shows 20.
                        if (findViewById<TextView>(R.id.tvSelectPoints).isSelected) {
                            findViewById<TextView>(R.id.tvConfirm).text =
                                getString(R.string.pay_now) +
                                        getDecimal(source.choose_arr!![selected].price_points) + "元"
                        } else {
                            findViewById<TextView>(R.id.tvConfirm).text =
                                getString(R.string.pay_now) +
                                        getDecimal(source.choose_arr!![selected].price) + "元"
                        }
                    }
                }
            } else {
                viewModel.incrementInfoLiveData.value?.let { source ->
                    if (source.choose_arr.isNullOrEmpty().not()
                        && source.choose_arr!!.size > 0
                    ) {
                        if (findViewById<TextView>(R.id.tvSelectPoints).isSelected) {
                            findViewById<TextView>(R.id.tvConfirm).text =
                                getString(R.string.pay_now) +
                                        getDecimal(source.choose_arr!![selected].price_points) + "元"
                        } else {
                            findViewById<TextView>(R.id.tvConfirm).text =
                                getString(R.string.pay_now) +
                                        getDecimal(source.choose_arr!![selected].price) + "元"
                        }
                    }
                }
            }
        }

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            if (selected > -1) {
                // payType is read live from the radio buttons, so an empty string means neither
                // button is checked.
                if (payType == "")
                    showMessage(getString(R.string.please_select_mode_of_payment))
                else {
                    toPay()
                }
            } else showMessage("请选择置顶时长")
        }

        //仅付款页面显示顶部与倒计时布局，隐藏积分抵扣
        findViewById<View>(R.id.viewTop).visibility =
            if (intent.getBooleanExtra(EXTRA_KEY_THIRD, false))
                View.VISIBLE
            else View.GONE
        findViewById<FrameLayout>(R.id.frameTime).visibility =
            if (intent.getBooleanExtra(EXTRA_KEY_THIRD, false))
                View.VISIBLE
            else View.GONE
        findViewById<TextView>(R.id.tvSelectPoints).visibility =
            if (intent.getBooleanExtra(EXTRA_KEY_THIRD, false))
                View.GONE
            else View.VISIBLE
    }

    override val viewModel: MemberViewModel by viewModels()

    /**
     * Payment mode loads the order for the id from the extra, sending an empty string if the extra
     * is absent; the other mode calls incrementInfo with the fixed argument 2.
     */
    override fun initData() {
        if (intent.getBooleanExtra(EXTRA_KEY_THIRD, false))
            viewModel.orderDetail(intent.getStringExtra(EXTRA_KEY) ?: "")
        else viewModel.incrementInfo(2)
    }

    override fun initObserver() {
        super.initObserver()

        // Replaces the option list and prices the first option, matching the default selection of
        // 0.
        viewModel.incrementInfoLiveData.observe(this) { info ->
            mAdapter.setNewInstance(info.choose_arr)
            if (info.choose_arr.size > 0) {
                val chooseArr = info.choose_arr[0]
                val number = info.mypoints
                // Amount saved by using points; for example, price 30 and price_points 20 gives
                // 10, shown as "10元".
                val deduction = chooseArr.price - chooseArr.price_points
                // The highlighted figure is the smaller of the option's points and the user's
                // points: 500 needed with 300 owned shows 300, and equal values show the same
                // number either way.
                if (chooseArr.points < number) {
                    findViewById<TextView>(R.id.tvSelectPoints).text =
                        SpannedString(SpannableStringBuilder()
                            .apply {
                                append("使用")
                                // Arguments are evaluated left to right, so start is the length
                                // before the number is appended, and also appends it only after
                                // its length is read; "使用" plus "50" gives a span from 2 to 4 that
                                // covers just the number.
                                setSpan(CustomClickSpan({}, R.color.R23), length,
                                    length + getDecimal(chooseArr.points).length
                                        .also { append(getDecimal(chooseArr.points)) },
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                append("积分抵扣" + getDecimal(deduction) + "元")
                            })
                } else {
                    findViewById<TextView>(R.id.tvSelectPoints).text =
                        SpannedString(SpannableStringBuilder()
                            .apply {
                                append("使用")
                                setSpan(CustomClickSpan({}, R.color.R23), length,
                                    length + getDecimal(number).length.also { append(getDecimal(number)) },
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                append("积分抵扣" + getDecimal(deduction) + "元")
                            })
                }
                findViewById<TextView>(R.id.tvConfirm).let {
                    // This sets the full price without checking whether the points toggle is
                    // selected.
                    it.text = "立即支付" + getDecimal(chooseArr.price) + "元"
                }
            }

            // The tag list is replaced, but labelPosition keeps its old value.
            labelAdapter.setNewInstance(info.tag)
        }

        //支付成功
        LiveDataBus.toObserve(PaySuccessEvent::class.java).observe(this) {
            // On success, the order id held in oidLiveData is passed to confirmPay before the
            // message shows and the screen closes.
            if (it.status) {
                viewModel.confirmPay(viewModel.oidLiveData.value.toString())
                showMessage("支付成功")
                finish()
            } else showMessage("支付失败")
        }

        //积分支付
        viewModel.pointsPayLiveData.observe(this) {
            // Only a true result is handled; false leaves the screen as it is.
            if (it) {
                showMessage(getString(R.string.successful_purchase))

                StatusPageActivity.startActivity(
                    this, type = "1",
                    title = "购买服务", name = "购买成功",
                    tips = "你已成功购买醒目标签"
                )
                finish()
            }
        }

        //订单详情
        viewModel.orderDetailLiveData.observe(this) { source ->

            mAdapter.setNewInstance(source.choose_arr.toMutableList())
            // Both lists are replaced on every order-detail update, and the first option is priced
            // below.
            labelAdapter.setNewInstance(source.tag.toMutableList())
            if (source.choose_arr.isNullOrEmpty().not() && source.choose_arr!!.size > 0) {

                val chooseArr = source.choose_arr!![0]
                val number = source.mypoints
                val deduction = chooseArr.price - chooseArr.price_points
                if (chooseArr.points < number) {
                    findViewById<TextView>(R.id.tvSelectPoints).text =
                        SpannedString(SpannableStringBuilder()
                            .apply {
                                append("使用")
                                setSpan(CustomClickSpan({}, R.color.R23), length,
                                    length + getDecimal(chooseArr.points).length
                                        .also { append(getDecimal(chooseArr.points)) },
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                append("积分抵扣" + getDecimal(deduction) + "元")
                            })
                } else {
                    findViewById<TextView>(R.id.tvSelectPoints).text =
                        SpannedString(SpannableStringBuilder()
                            .apply {
                                append("使用")
                                setSpan(CustomClickSpan({}, R.color.R23), length,
                                    length + getDecimal(number).length.also {
                                        append(getDecimal(number))
                                    },
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                append("积分抵扣" + getDecimal(deduction) + "元")
                            })
                }

                // When the server reports is_deductible as 1, the points toggle is preselected, so
                // the button shows price_points of the first option.
                if (source.is_deductible == 1) {
                    findViewById<TextView>(R.id.tvSelectPoints).isSelected = true
                    findViewById<TextView>(R.id.tvConfirm).let {
                        it.text = "${getString(R.string.pay_now)}" +
                                getDecimal(source.choose_arr!![0].price_points) + "元"
                    }
                } else {
                    findViewById<TextView>(R.id.tvConfirm).let {
                        it.text =
                            "${getString(R.string.pay_now)}" + getDecimal(chooseArr.price) + "元"
                    }
                }
            }

            // 根据服务器时间显示倒计时
            viewModel.countdown(((source.order_info?.sys_cancel_time ?: 0L) -
                    (System.currentTimeMillis() / 1000)) * 1000)
        }

        // Each tick recomputes the remaining seconds from sys_cancel_time (epoch seconds, compared
        // against currentTimeMillis/1000) instead of using the emitted value; ticks that arrive
        // before order info exists are ignored.
        viewModel.countdownLiveData.observe(this) {
            if (viewModel.orderDetailLiveData.value?.order_info == null) return@observe

            val subTime = viewModel.orderDetailLiveData.value!!.order_info!!.let { info ->
                info.sys_cancel_time - (System.currentTimeMillis() / 1000)
            }

            // The two conditions are complementary for a whole number, so exactly one of the timer
            // and the cancelled banner is visible; at 0 seconds the banner shows.
            findViewById<LinearLayout>(R.id.llTime).visibility =
                if (subTime > 0) View.VISIBLE else View.GONE
            findViewById<RelativeLayout>(R.id.frameOrderCancelled).visibility =
                if (subTime < 1) View.VISIBLE else View.GONE

            // Seconds are split into parts, e.g. 90061 gives 1 day, 01 hour, 01 minute and 01
            // second; the hour field counts whole days too (25), as no day is shown.
            val day = format.format(subTime / (24 * 3600))
            val hour = format.format(subTime / 3600)
            val min = format.format((subTime % 3600) / 60)
            val second = format.format(subTime % 60)

            // Values are padded to two digits, so 5 shows as "05", while an hour count above 99
            // shows in full, such as "100".
            findViewById<TextView>(R.id.tvHour).text = hour
            findViewById<TextView>(R.id.tvMin).text = min
            findViewById<TextView>(R.id.tvSecond).text = second

            // An expired order disables the button and dims it to 60% opacity; a later positive
            // tick enables it again.
            if (subTime < 1) {
                findViewById<TextView>(R.id.tvConfirm).let {
                    it.isEnabled = false
                    it.alpha = .6f
                }
            } else {
                findViewById<TextView>(R.id.tvConfirm).let {
                    it.isEnabled = true
                    it.alpha = 1f
                }
            }
        }
    }

    /**
     * Adapter for the duration options; convert highlights the row at selected, so any change to
     * selected needs notifyDataSetChanged for the highlight to move.
     */
    private val mAdapter =
        object : BaseQuickAdapter<ChooseArr, BaseViewHolder>(
            R.layout.item_member_options
        ), LoadMoreModule {

            override fun convert(holder: BaseViewHolder, item: ChooseArr) {
                // The price goes through getDecimal before it is inserted into the price_format
                // string.
                holder.setText(R.id.tvTag, "${item.days}天标签")
                    .setText(R.id.tvRealPrice, getString(R.string.price_format,
                        getDecimal(item.price)))
                holder.setText(R.id.tvPoints, getDecimal(item.points) + "积分")

                holder.itemView.isSelected = holder.layoutPosition == selected
            }

        }
    /**
     * Adapter for the tags, built the same way but keyed on labelPosition.
     */
    private val labelAdapter =
        object : BaseQuickAdapter<Tag, BaseViewHolder>(
            R.layout.item_member_label
        ), LoadMoreModule {

            override fun convert(holder: BaseViewHolder, item: Tag) {
                holder.setText(R.id.tvTag, item.name)

                holder.itemView.isSelected = holder.layoutPosition == labelPosition
            }
        }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // A click stores the position, reprices the button by the points toggle, and rebuilds
            // the points line for the chosen option.
            mAdapter.setOnItemClickListener { _, _, position ->
                selected = position
                if (this@SmartTagsPayActivity.findViewById<TextView>(R.id.tvSelectPoints).isSelected) {
                    this@SmartTagsPayActivity.findViewById<TextView>(R.id.tvConfirm).text = "立即支付" +
                            getDecimal(mAdapter.data[position].price_points) + "元"
                } else {
                    this@SmartTagsPayActivity.findViewById<TextView>(R.id.tvConfirm).text = "立即支付" +
                            getDecimal(mAdapter.data[position].price) + "元"
                }
                // 点击的是item 数据
                val chosen = mAdapter.data[position]
                // 看有没数据
                val myPoints = viewModel.incrementInfoLiveData.value?.mypoints
                if (myPoints != null) {
                    // 积分处理
                    val price = chosen.price - chosen.price_points
                    if (chosen.points < myPoints) {
                        this@SmartTagsPayActivity.findViewById<TextView>(R.id.tvSelectPoints).text =
                            SpannedString(SpannableStringBuilder()
                                .apply {
                                    append("使用")
                                    setSpan(CustomClickSpan({}, R.color.R23), length,
                                        length + getDecimal(chosen.points).length
                                            .also { append(getDecimal(chosen.points)) },
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                    append("积分抵扣" + getDecimal(price) + "元")
                                })
                    } else {
                        this@SmartTagsPayActivity.findViewById<TextView>(R.id.tvSelectPoints).text =
                            SpannedString(SpannableStringBuilder()
                                .apply {
                                    append("使用")
                                    setSpan(CustomClickSpan({}, R.color.R23), length,
                                        length + getDecimal(myPoints).length.also { append(getDecimal(myPoints)) },
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                    append("积分抵扣" + getDecimal(price) + "元")
                                })
                    }
                }
                // A full refresh redraws both the old and the new row, so the highlight moves.
                mAdapter.notifyDataSetChanged()
            }
            adapter = mAdapter
        }

        findViewById<RecyclerView>(R.id.rvLabel).apply {
            labelAdapter.setOnItemClickListener { _, _, position ->
                labelPosition = position
                // A full refresh makes convert compare every row with the new labelPosition.
                labelAdapter.notifyDataSetChanged()
            }
            adapter = labelAdapter
        }
    }

    /**
     * 确认支付
     */
    private fun toPay() {
        // Payment mode pays the existing order for the resume id from the extra, with the chosen
        // payment type.
        if (intent.getBooleanExtra(EXTRA_KEY_THIRD, false)) {
            viewModel.orderPay(this, intent.getStringExtra(EXTRA_KEY) ?: "", payType)
        } else {
            if (intent.getBooleanExtra(EXTRA_KEY_THIRD, false)) {
                viewModel.orderDetailLiveData.value?.let { source ->
                    val days = source.choose_arr?.get(0)?.days
                    val id = source.order_info?.params?.resume_id
                    val isDeductible = if (findViewById<TextView>(R.id.tvSelectPoints).isSelected) "1" else "0"
                    val deductible = source.mypoints.toInt().toString()
                    val tagID = source.tag[0].id
                    val params = hashMapOf(
                        "type" to "2",
                        "days" to days,// 天数
                        "resume_id" to id,
                        "payment_name" to payType,// 付款方式
                        "is_deductible" to isDeductible,// 是否使用积分抵扣
                        "deductible" to deductible, // 个人总积分
                        "tag_id" to tagID, // 标签id
                    )
                    viewModel.buyIncrement(this, payType, params)
                }
            } else {
                // Purchase mode returns without a message when either the options or the tags are
                // empty; otherwise it indexes both lists with selected and labelPosition.
                val id = intent.getStringExtra(EXTRA_KEY) ?: ""
                viewModel.incrementInfoLiveData.value?.let { source ->
                    if (source.choose_arr.isNullOrEmpty() || source.choose_arr!!.isEmpty()
                        || source.tag.isNullOrEmpty() || source.tag!!.isEmpty()
                    ) return@let

                    val days = source.choose_arr!![selected].days
                    val isDeductible = if (findViewById<TextView>(R.id.tvSelectPoints).isSelected)
                        "1" else "0"
                    // The user's total points are sent as a whole number, truncated, so 123.9
                    // becomes "123".
                    val deductible = viewModel.incrementInfoLiveData.value?.mypoints?.toInt().toString()
                    val tagID = source.tag!![labelPosition].id
                    val params = hashMapOf(
                        "type" to "2",
                        "days" to days,// 天数
                        "resume_id" to id,
                        "payment_name" to payType,// 付款方式
                        "is_deductible" to isDeductible,// 是否使用积分抵扣
                        "deductible" to deductible, // 个人总积分
                        "tag_id" to tagID, // 标签id
                    )
                    viewModel.buyIncrement(this, payType, params)
                }
            }
        }
    }

    /**
     * Recomputed on every read; WeChat is checked first, and the result is empty when neither
     * radio button is checked.
     */
    private val payType: String
        get() = when {
            findViewById<RadioButton>(R.id.rbPayWX).isChecked -> "wxpay"
            findViewById<RadioButton>(R.id.rbPayAli).isChecked -> "alipay"
            else -> ""
        }

    /**
     * Two-digit zero-padded format used by the countdown fields.
     */
    private val format = DecimalFormat("00")

    /**
     * Formats with at most two decimals and drops trailing zeros: 30f gives "30", 12.5f gives
     * "12.5", and 9.999f rounds to "10".
     */
    fun getDecimal(price: Float): String {
        return DecimalFormat("#.##").format(price)
    }
}
