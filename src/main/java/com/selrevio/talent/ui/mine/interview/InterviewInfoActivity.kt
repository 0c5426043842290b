/*
 * Shows the details of one interview and lets the user move it to a new status. The interview id
 * arrives as the "EXTRA_KEY" extra and is passed to the view model. The view model's infoLiveData
 * feeds fillUI, which fills the fields and uses the status code to choose which action buttons are
 * visible. The buttons open popups whose callbacks pass a status to setInterviewStatus. An
 * InterviewEvent on LiveDataBus makes the screen load the interview again.
 */
package com.selrevio.talent.ui.mine.interview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels

import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.InterviewEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.InterviewInfo
import com.selrevio.talent.popup.ConfirmPopupWindow
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.home.person.PersonDetailActivity
import com.selrevio.talent.vm.InterviewViewModel
import kotlinx.android.synthetic.main.activity_interview_info.*

class InterviewInfoActivity : ViewModelActivity<InterviewViewModel>(R.layout.activity_interview_info) {

    override val viewModel: InterviewViewModel by viewModels()

    // The popup's callback value becomes the status string. The numbers 6, 9 and 7 given to
    // setContent below match pass, next round and unsuitable in getStatus.
    private val tipsPopupWindow: TipsPopupWindow by lazy {
        TipsPopupWindow(this) {
            setInterviewStatus(it.toString(), "", "")
        }
    }

    private val confirmPopupWindow: ConfirmPopupWindow by lazy {
        ConfirmPopupWindow(this) {
            // Confirming arrival sends status "5", which getStatus labels as the result awaiting
            // confirmation.
            setInterviewStatus("5", "", "")
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        titleBar.setRightClickListener {
            // Does nothing until the interview info has loaded, because resume_id is read from the
            // current LiveData value.
            viewModel.infoLiveData.value?.resume_id?.let {
                PersonDetailActivity.startActivity(this, it)
            }
        }

        tvPass.setOnClickListener {
            tipsPopupWindow.setContent("本轮${tvName.text}面试通过，无下一轮面试", 6)
                .showPopupWindow()
        }

        tvNext.setOnClickListener {
            tipsPopupWindow.setContent("本轮${tvName.text}面试通过，确认进入下轮面试？", 9)
                .showPopupWindow()
        }

        tvCancel.setOnClickListener {
            // Cancelling is handled by another screen, keyed by did rather than by the intent id,
            // and this screen closes.
            viewModel.infoLiveData.value?.did?.let {
                InterviewCancelActivity.startActivity(this, it)
                finish()
            }
        }

        tvArrive.setOnClickListener {
            confirmPopupWindow.setContent("确认人才已到达面试地点？")
                .showPopupWindow()
        }

        tvImproper.setOnClickListener {
            tipsPopupWindow.setContent("${tvName.text}不合适该职位？", 7)
                .showPopupWindow()
        }
    }

    private fun fillUI(item: InterviewInfo) {
        tvNumber.text = item.interview_name

        tvStatus.text = getStatus(item.status)

        tvName.text = item.full_name
        tvMobile.text = item.telephone
        tvPost.text = item.jobs_name

        tvTime.text = item.interview_time_cn
        tvAddress.text = item.address

        tvRemarks.text = item.notes

        // This covers status 1 only; the status 2 branch below sets tvCancel again itself.
        tvCancel.visibility = if (item.status == 1) View.VISIBLE else View.GONE

        if (item.status == 2) {
            // A null or non-numeric interview_time counts as far away, so cancel is shown.
            val interviewTime = item.interview_time?.toLongOrNull() ?: Long.MAX_VALUE
            // interview_time is in seconds, so the current time is converted to seconds to match.
            // For example, an interview 600 s away gives 600 < 900, so arrive is shown. A past
            // time gives a negative value and also shows arrive.
            val duration = interviewTime - System.currentTimeMillis() / 1000
            // Arrival can be confirmed from 15 minutes before the interview on
            if (duration < 15 * 60) {
                tvArrive.visibility = View.VISIBLE
                tvCancel.visibility = View.GONE
            } else {
                tvCancel.visibility = View.VISIBLE
                tvArrive.visibility = View.GONE
            }
        } else {
            tvArrive.visibility = View.GONE
        }

        // The three result buttons appear only while the status is 5.
        tvNext.visibility = if (item.status == 5) View.VISIBLE else View.GONE
        tvPass.visibility = if (item.status == 5) View.VISIBLE else View.GONE
        tvImproper.visibility = if (item.status == 5) View.VISIBLE else View.GONE
    }

    override fun initData() {
        val id = intent.getStringExtra("EXTRA_KEY")
        id?.let {
            viewModel.getInterviewInfo(it)
        }
    }

    override fun initObserver() {
        super.initObserver()
        LiveDataBus.toObserve(InterviewEvent::class.java).observe(this) {
            initData()
        }

        viewModel.infoLiveData.observe(this) {
            fillUI(it)
        }
    }

    // Empty causeId or cause values are left out of the params. Both calls in this activity pass
    // empty strings, so only id and status are sent. Nothing is sent if the extra is missing.
    fun setInterviewStatus(status: String, causeId: String, cause: String) {
        val id = intent.getStringExtra("EXTRA_KEY")
        id?.let {
            val params = hashMapOf("id" to it, "status" to status)

            if (causeId.isNotEmpty()) params["cancel_cause"] = causeId
            if (cause.isNotEmpty()) params["cancel_other"] = cause

            viewModel.setInterviewStatus(params)
        }
    }

    // Unknown codes give an empty label.
    private fun getStatus(type: Int): String {
        return when (type) {
            1 -> "待人才确认"
            2 -> "待面试"
            3 -> "拒绝面试"
            4 -> "取消面试"
            5 -> "面试结果待确认"
            6 -> "面试通过"
            7 -> "面试不合适"
            8 -> "不感兴趣"
            9 -> "进入下一轮面试"
            10 -> "已过期"
            else -> ""
        }
    }

    companion object{
        /**
         * 启动Activity
         */
        fun startActivity(context: Context, id: String) {
            // The id is stored under "EXTRA_KEY", which initData and setInterviewStatus read back.
            val intent = Intent(context, InterviewInfoActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", id)
            context.startActivity(intent)
        }
    }
}
