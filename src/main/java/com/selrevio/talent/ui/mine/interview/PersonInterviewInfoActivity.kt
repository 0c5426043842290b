/*
 * Shows one interview to the job seeker, loaded by the id in the launching intent, and offers only
 * the actions its status allows. Answers arrive on infoLiveData and redraw the screen, and an
 * InterviewEvent on LiveDataBus reloads it. Accept and refuse share one confirm popup whose number
 * becomes the new status, sent with that same intent id. Cancel instead hands the interview's did
 * to InterviewCancelActivity and closes this screen.
 */
package com.selrevio.talent.ui.mine.interview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.InterviewEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.adapter.interview.getStatus
import com.selrevio.talent.entity.mine.InterviewInfo
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.home.company.PostDetailActivity
import com.selrevio.talent.vm.InterviewViewModel

/**
 * 面试详情（个人）: accept (2) or refuse (3) an invitation waiting for the talent, cancel one
 * waiting to take place.
 */
class PersonInterviewInfoActivity :
    ViewModelActivity<InterviewViewModel>(R.layout.activity_person_interview_info) {

    override val viewModel: InterviewViewModel by viewModels()

    /**
     * Created on first use. The popup returns the number given to setContent, which becomes the
     * status string, so one popup serves both buttons.
     */
    private val tipsPopupWindow: TipsPopupWindow by lazy {
        TipsPopupWindow(this) { setInterviewStatus(it.toString()) }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.frameCompany).setOnClickListener {
            // Until the first answer arrives infoLiveData holds nothing, so a tap does nothing;
            // the cancel button below behaves the same way.
            viewModel.infoLiveData.value?.jobs_id?.let { PostDetailActivity.startActivity(this, it) }
        }
        findViewById<View>(R.id.tvAccept).setOnClickListener {
            tipsPopupWindow.setContent("是否接受本次面试邀请？", 2).showPopupWindow()
        }
        findViewById<View>(R.id.tvRefuse).setOnClickListener {
            tipsPopupWindow.setContent("是否拒绝本次面试邀请？", 3).showPopupWindow()
        }
        findViewById<View>(R.id.tvCancel).setOnClickListener {
            viewModel.infoLiveData.value?.did?.let {
                // This screen closes once the cancel screen opens, so going back from there does
                // not return here.
                InterviewCancelActivity.startActivity(this, it)
                finish()
            }
        }
    }

    private fun fillUI(item: InterviewInfo) {
        findViewById<TextView>(R.id.tvNumber).text = item.interview_name
        findViewById<TextView>(R.id.tvStatus).text = getStatus(item.status)
        findViewById<ImageView>(R.id.ivLogo).loadCircleImage(item.logo ?: "", R.mipmap.avatar_company)
        // The short name is used when present; the full company name shows only when short_name is
        // null.
        findViewById<TextView>(R.id.tvCompany).text = item.short_name ?: item.company_name
        findViewById<TextView>(R.id.tvPost).text = item.jobs_name
        findViewById<TextView>(R.id.tvTime).text = item.interview_time_cn
        findViewById<TextView>(R.id.tvAddress).text = item.address
        findViewById<TextView>(R.id.tvContact).text = item.contact
        findViewById<TextView>(R.id.tvMobile).text = item.telephone
        findViewById<TextView>(R.id.tvRemarks).text = item.notes

        // Status 1 shows accept and refuse, status 2 shows cancel, and any other status hides all
        // three; for example, status 3 shows no action.
        val waiting = if (item.status == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tvAccept).visibility = waiting
        findViewById<View>(R.id.tvRefuse).visibility = waiting
        findViewById<View>(R.id.tvCancel).visibility = if (item.status == 2) View.VISIBLE else View.GONE
    }

    override fun initData() {
        intent.getStringExtra(EXTRA_KEY)?.let { viewModel.getInterviewInfo(it) }
    }

    override fun initObserver() {
        super.initObserver()
        // Any InterviewEvent on the bus fetches the detail again by the intent id.
        LiveDataBus.toObserve(InterviewEvent::class.java).observe(this) { initData() }
        viewModel.infoLiveData.observe(this) { fillUI(it) }
    }

    private fun setInterviewStatus(status: String) {
        intent.getStringExtra(EXTRA_KEY)?.let {
            viewModel.setInterviewStatus(mapOf("id" to it, "status" to status))
        }
    }


    companion object {
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, PersonInterviewInfoActivity::class.java).singleTop()
            intent.putExtra(EXTRA_KEY, id)
            context.startActivity(intent)
        }
    }
}
