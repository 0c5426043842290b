/*
 * Shows one notice or announcement and turns a tap on its text into navigation chosen by the
 * detail's jump_type. The Notice arrives as an extra and is read in initObserver, which also
 * observes noticeDetailLiveData. getDetail, run from initData, depends on that field, so
 * initObserver must run first. When the detail arrives, fillUI binds the views and attaches the
 * tap handler. For order notices the handler goes through orderClick, which picks a payment screen
 * or a status message from the order's payment state and type.
 */
package com.selrevio.talent.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.message.Notice
import com.selrevio.talent.entity.order.OrderInfo
import com.selrevio.talent.ui.home.person.PersonDetailActivity
import com.selrevio.talent.ui.member.MemberPayActivity
import com.selrevio.talent.ui.member.PackageActivity
import com.selrevio.talent.ui.member.person.SmartTagsPayActivity
import com.selrevio.talent.ui.member.person.TopResumePayActivity
import com.selrevio.talent.ui.mine.interview.InterviewInfoActivity
import com.selrevio.talent.ui.mine.interview.PersonInterviewInfoActivity
import com.selrevio.talent.vm.MessageViewModel

class NoticeDetailActivity :
    ViewModelActivity<MessageViewModel>(R.layout.activity_notice_detail) {
    override val viewModel: MessageViewModel
        get() = messageViewModel

    companion object {
        /**
         * initObserver reads the Notice back with getSerializableExtra under this same key.
         */
        fun startActivity(context: Context, notice: Notice) {
            context.startActivity(Intent(context, NoticeDetailActivity::class.java).apply {
                putExtra("EXTRA_KEY", notice)
            })
        }
    }

    /**
     * Set in initObserver and read only by getDetail; it stays null when the extra is absent.
     */
    private var notice: Notice? = null
    private val messageViewModel by viewModels<MessageViewModel>()

    private fun fillUI(item: Notice) {
        findViewById<TextView>(R.id.tvContent).run {
            // The content is rendered as HTML.
            text = Html.fromHtml(item.content)
        }
        findViewById<TextView>(R.id.tvTime).run {
            text = item.addtime_text
        }
        findViewById<TextView>(R.id.tvName).run {
            //msgmode 0公告
            text = getString(if (item.msgmode == "0") R.string.placard else R.string.notice)
        }
        findViewById<ImageView>(R.id.ivAvatar).run {
            loadCircleImage(if (item.msgmode == "0") R.mipmap.notice_placard else R.mipmap.notice_notice)
        }
        // Each detail emission sets a new listener, which replaces the previous one.
        onClick()
    }

    override fun initData() {
        getDetail()
    }

    private fun onClick() {
        findViewById<TextView>(R.id.tvContent).setOnClickListener {
            // The detail is read from the live data at tap time, so the latest emission is used.
            messageViewModel.noticeDetailLiveData.value?.run {
                // An empty jump_type, or one not listed below, does nothing on tap.
                if (jump_type != "") {
                    when (jump_type) {
                        "job" -> {
                            //职位

                        }
                        "resume" -> {
                            //简历
                            PersonDetailActivity.startActivity(this@NoticeDetailActivity, jump_id ?: "")
                        }
                        "interview" -> {
                            // A userType of "1" opens the enterprise interview screen, and any
                            // other value opens the personal one. A null jump_id opens neither.
                            if (Constant.userType == "1") {
                                //企业
                                jump_id?.let {
                                    InterviewInfoActivity.startActivity(
                                        this@NoticeDetailActivity,
                                        it
                                    )
                                }
                            } else {
                                jump_id?.let {
                                    PersonInterviewInfoActivity.startActivity(
                                        this@NoticeDetailActivity,
                                        it
                                    )
                                }
                            }
                        }
                        "order" -> {
                            // When has_order is "1" but order_info is null, nothing happens.
                            // jump_id is passed on as the order id.
                            if (has_order == "1") {
                                order_info?.let {
                                    orderClick(it, this.jump_id ?: "")
                                }
                            } else {
                                showMessage("订单不存在")
                            }
                        }
                    }
                }
            }
        }
    }

    private fun orderClick(orderInfo: OrderInfo, oid: String) {
        // A value of "1" means awaiting payment. order_type then picks the screen: "1" opens
        // member pay, "3" opens top resume, "4" opens smart tags, and "6" to "9", "12" and "15"
        // open PackageActivity with a matching package key. Other types, including "5", do
        // nothing.
        if (orderInfo.is_paid == "1") {
            //待支付
            when (orderInfo.order_type) {
                "1" -> {
                    MemberPayActivity.startActivity(this, null, null, oid)
                }
                "3" -> {
                    TopResumePayActivity.startActivity(this, oid, true)
                }
                "4" -> {
                    SmartTagsPayActivity.startActivity(this, oid, true)
                }
                "5" -> {
                }
                "6" -> {
                    PackageActivity.startActivity(this, "download_resume", oid = oid, isPayment = true)
                }
                "7" -> {
                    PackageActivity.startActivity(this, "sms", oid = oid, isPayment = true)
                }
                "8" -> {
                    PackageActivity.startActivity(this, "stick", oid = oid, isPayment = true)
                }
                "9" -> {
                    //加急方案
                    PackageActivity.startActivity(this, "emergency", oid = oid, isPayment = true)
                }

                "12" -> {
                    //刷新
                    PackageActivity.startActivity(this, "refresh", oid = oid, isPayment = true)
                }
                "15" -> {
                    //启动沟通
                    PackageActivity.startActivity(this, "active_communication", oid = oid, isPayment = true)
                }
            }
        } else if (orderInfo.is_paid == "2") {
            // An is_paid of "2" reports the order as paid and "3" as cancelled; any other value
            // shows nothing.
            showMessage(getString(R.string.order_paid))
        } else if (orderInfo.is_paid == "3") {
            showMessage(getString(R.string.order_cancelled))
        }
    }

    private fun getDetail() {
        val map = HashMap<String, String>()
        notice?.run {
            // The return leaves getDetail entirely, so a missing id or msgfrom sends neither
            // request.
            map["id"] = id ?: return
            map["msgfrom"] = msgfrom ?: return
            // The same map serves both calls. For example, a notice with id "5", msgfrom "2" and
            // is_read "0" sends getNoticeDetail and setRead, both with {id=5, msgfrom=2}.
            messageViewModel.getNoticeDetail(map)
            if (is_read != "1") {
                messageViewModel.setRead(map)
            }
        }
    }

    override fun initObserver() {
        super.initObserver()
        // A missing or differently typed extra leaves notice null, so getDetail sends nothing.
        notice = intent?.getSerializableExtra("EXTRA_KEY") as? Notice
        messageViewModel.noticeDetailLiveData.observe(this) {
            fillUI(it)
        }
    }

    /**
     * Views are bound in fillUI once the detail arrives, not here.
     */
    override fun initUI(savedInstanceState: Bundle?) {
    }

}
