/*
 * Shows one membership package and lets the user pay for it by WeChat or Alipay, chosen with two
 * radio buttons. The launcher passes a SetMealInfo, the current package name and an order id: "0"
 * starts a new purchase, while any other value (null included) pays an existing order, which loads
 * that order's details, shows the time views and drives a countdown. The confirm button either
 * asks first through TipsPopupWindow or buys at once, then the view model runs the order. The
 * payment result comes back as a PaySuccessEvent on LiveDataBus, which confirms the order and
 * closes the screen on success.
 */
package com.selrevio.talent.ui.member

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.extension.loadCenterImage
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.SetMealInfo
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.vm.MemberViewModel
import java.text.DecimalFormat

class MemberPayActivity : ViewModelActivity<MemberViewModel>(R.layout.activity_member_pay) {
    override val viewModel by viewModels<MemberViewModel>()

    private var setMealInfo: SetMealInfo? = null
    /**
     * Pads each countdown part to two digits, so 5 becomes "05".
     */
    private val format = DecimalFormat("00")

    /**
     * Built on first use. Its confirm callback pays the existing order when one was passed, and
     * otherwise buys the package by id, sending the id through toInt so it goes as a whole-number
     * string.
     */
    private val payTipsWindow: TipsPopupWindow by lazy {
        TipsPopupWindow(this) {
            if (intent.getStringExtra(EXTRA_KEY_THIRD) != "0") {
                viewModel.orderPay(
                    this,
                    intent.getStringExtra(EXTRA_KEY_THIRD) ?: "",
                    getPayType()
                )
            } else {
                setMealInfo?.id?.let {
                    viewModel.buySetMeal(
                        this,
                        getPayType(),
                        it.toInt().toString()
                    )
                }
            }
        }
    }

    companion object {
        /**
         * When oid is left out it defaults to "0", which every later check reads as a new purchase
         * with no existing order.
         */
        fun startActivity(context: Context, setMealInfo: SetMealInfo?, mealName: String?, oid: String? = "0") {
            val intent = Intent(context, MemberPayActivity::class.java).singleTop()
            intent.putExtra(EXTRA_KEY, setMealInfo)
            intent.putExtra(EXTRA_KEY_SECOND, mealName)
            intent.putExtra(EXTRA_KEY_THIRD, oid)
            context.startActivity(intent)
        }
    }

    /**
     * Returns "" when neither button is checked, and callers treat that as no choice. If both were
     * checked, "wxpay" wins because it is tested first.
     */
    private fun getPayType(): String {
        return if (findViewById<RadioButton>(R.id.rbPayWX).isChecked) {
            "wxpay"
        } else if (findViewById<RadioButton>(R.id.rbPayAli).isChecked) {
            "alipay"
        } else ""
    }

    @SuppressLint("SetTextI18n")
    override fun initUI(savedInstanceState: Bundle?) {
        setMealInfo = intent.getSerializableExtra(EXTRA_KEY) as SetMealInfo?
        setMealInfo?.let { fillUI(it) }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // An empty pay type stops the payment and shows a message, so no view-model call is
            // made.
            if (getPayType() == "") {
                showMessage(getString(R.string.please_select_mode_of_payment))
            } else {
                // Any meal_type other than 3, including a missing package, shows a confirmation
                // warning that resources will stack, naming the current package. Type 3 buys at
                // once and never takes the order-pay path.
                if (setMealInfo?.meal_type != 3) {
                    payTipsWindow.setConfirm(
                        "您当前是【" + intent.getStringExtra(EXTRA_KEY_SECOND) + "】重新开通套餐，您的套餐资源将会叠加，确定要开通套餐么？"
                        , "开通套餐", 0).showPopupWindow()
                } else {
                    setMealInfo?.id?.let {
                        viewModel.buySetMeal(
                            this,
                            getPayType(),
                            it.toInt().toString()
                        )
                    }
                }

            }
        }
        // The time frame and the top view are both shown only for an existing order, so the two
        // checks agree.
        findViewById<FrameLayout>(R.id.frameTime).visibility =
            if (intent.getStringExtra(EXTRA_KEY_THIRD) != "0") View.VISIBLE else View.GONE
        findViewById<View>(R.id.viewTop).visibility =
            if (intent.getStringExtra(EXTRA_KEY_THIRD) == "0") View.GONE else View.VISIBLE
    }

    /**
     * Details are fetched only for an existing order. The result arrives in orderDetailLiveData,
     * which is observed in initObserver.
     */
    override fun initData() {
        if (intent.getStringExtra(EXTRA_KEY_THIRD) != "0") {
            viewModel.orderDetail(
                intent.getStringExtra(EXTRA_KEY_THIRD) ?: ""
            )
        }

    }

    /**
     * Called both with the package from the intent and with the package inside a loaded order, so
     * it rewrites every field each time.
     */
    @SuppressLint("SetTextI18n")
    private fun fillUI(setMealInfo: SetMealInfo?) {
        setMealInfo?.let {
            it.setmeal_img?.let { it1 ->
                findViewById<ImageView>(R.id.ivMember).loadCenterImage(
                    it1, placeholder = R.mipmap.member_common
                )
            }
            findViewById<TextView>(R.id.tvName).text = it.setmeal_name
            findViewById<TextView>(R.id.tvTime).text = it.long
            findViewById<TextView>(R.id.tvPrice).text = getString(R.string.price_format, it.expense.toString())
            findViewById<TextView>(R.id.tvOriginal).apply {
                // Assigning the flags replaces any that were set before, leaving only
                // strike-through and anti-aliasing.
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                text = "原价${getString(R.string.price_format, it.expense_original.toString())}"
            }
            findViewById<TextView>(R.id.tvPost).text = it.jobs_meanwhile
            findViewById<TextView>(R.id.tvDown).text = it.download_resume
            findViewById<TextView>(R.id.tvCommunication).text = it.active_communication.toString() + "/日"
            findViewById<TextView>(R.id.tvPoints).text = it.set_points
            findViewById<TextView>(R.id.tvMessage).text = it.set_sms
            // The button text joins the pay_now string, the expense and a currency suffix.
            findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.pay_now) + it.expense + "元"
        }
    }

    override fun initObserver() {
        super.initObserver()
        LiveDataBus.toObserve(PaySuccessEvent::class.java).observe(this, {
            // On success it confirms with the order id held by the view model before closing. On
            // failure the screen stays open so the user can try again.
            if (it.status) { //支付成功
                viewModel.confirmPay(viewModel.oidLiveData.value.toString())
                showMessage("支付成功")
                finish()
            } else {
                showMessage("支付失败")
            }
        })
        viewModel.orderDetailLiveData.observe(this, {
            it?.order_info?.meal?.let {
                fillUI(it)
                // Order details carry their own original price, overriding the expense_original
                // value set by fillUI.
                findViewById<TextView>(R.id.tvOriginal).apply {
                    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    text = "原价${getString(R.string.price_format, it.orignal_price.toString())}"
                }
            }
            // sys_cancel_time is in epoch seconds, so the millisecond clock is divided by 1000 and
            // the seconds left are handed to countdown in milliseconds; a missing order gives 0
            // and a large negative remaining time.
            viewModel.countdown(((it?.order_info?.sys_cancel_time ?: 0L) - System.currentTimeMillis() / 1000) * 1000)
        })
        viewModel.countdownLiveData.observe(this, {
            // Ticks are ignored until the order details are loaded. The remaining seconds are
            // worked out again from the clock on each tick instead of using the value that was
            // emitted.
            val orderInfo = viewModel.orderDetailLiveData.value?.order_info ?: return@observe
            val time = orderInfo.sys_cancel_time - System.currentTimeMillis() / 1000
            findViewById<LinearLayout>(R.id.llTime).visibility = if (time > 0) View.VISIBLE else View.GONE
            // At zero seconds or fewer, the timer row hides and the cancelled overlay shows, so
            // exactly one of them is visible.
            findViewById<RelativeLayout>(R.id.frameOrderCancelled).visibility = if (time < 1) View.VISIBLE else View.GONE
            val day: String = format.format(time / (60 * 60 * 24))
            // For example, time 3725 gives hour 3725 % 86400 / 3600 = 1, minute 3725 % 3600 / 60 =
            // 2 and second 5, shown as "01", "02" and "05".
            val hour: String = format.format(time % (60 * 60 * 24) / (60 * 60))
            val minute: String = format.format(time % (60 * 60) / 60)
            val second: String = format.format(time % 60)
            findViewById<TextView>(R.id.tvHour).text = hour
            findViewById<TextView>(R.id.tvMin).text = minute
            findViewById<TextView>(R.id.tvSecond).text = second
            // Once the order has run out, the pay button is disabled and faded. It is enabled
            // again only if a later tick finds time left.
            if (time < 1) {
                findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                findViewById<TextView>(R.id.tvConfirm).alpha = 0.6f
            } else {
                findViewById<TextView>(R.id.tvConfirm).isEnabled = true
                findViewById<TextView>(R.id.tvConfirm).alpha =1f
            }


        })
    }
}
