/*
 * Shows the user's membership plan and its usage counts. initData asks MemberViewModel for the
 * current plan, and the memberLiveData observer writes the response into the views through fillUI.
 * A PaySuccessEvent on LiveDataBus sends the same request again, so the screen redraws after a
 * payment without being reopened. The four text views set up in initUI only open other screens.
 */
package com.selrevio.talent.ui.member

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.extension.loadCenterImage
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.MemberInfo
import com.selrevio.talent.entity.mine.SetMeal
import com.selrevio.talent.ui.member.order.OrderActivity
import com.selrevio.talent.vm.MemberViewModel
import kotlinx.android.synthetic.main.activity_member.*

/**
 * Description: 我的会员
 *
 */
class MemberActivity : ViewModelActivity<MemberViewModel>(R.layout.activity_member) {

    override val viewModel by viewModels<MemberViewModel>()

    // Plan from the latest response; null when that response had no my_meal.
    private var myMeal: SetMeal? = null

    override fun initUI(savedInstanceState: Bundle?) {
        tvUpgrade.setOnClickListener {
            SetMealActivity.startActivity(this)
        }
        tvServer.setOnClickListener {
            ServerActivity.startActivity(this)
        }
        tvDetail.setOnClickListener {
            MemberDetailActivity.startActivity(this)
        }
        tvOrder.setOnClickListener {
            OrderActivity.startActivity(this)
        }
    }

    override fun initData() {
        viewModel.mySetMeal()
    }

    override fun initObserver() {
        super.initObserver()
        // Every plan response, the first and any after a payment, goes through fillUI.
        viewModel.memberLiveData.observe(this) { fillUI(it) }
        // Asking again makes the memberLiveData observer above redraw with the plan after payment.
        LiveDataBus.toObserve(PaySuccessEvent::class.java).observe(this) {
            viewModel.mySetMeal()
        }
    }

    // Each call overwrites every field, so repeated responses leave no stale text behind.
    private fun fillUI(item: MemberInfo) {
        myMeal = item.my_meal
        tvPost.text = item.jobs_num
        tvResume.text = item.download_resume_num
        tvMessage.text = item.sms_num
        tvCommunicate.text = item.last_communication_times
        tvName.text = item.my_meal?.setmeal_name
        // The image is loaded only for a non-null URL, so without one the view keeps what it
        // showed before.
        item.my_meal?.setmeal_img?.also {
            ivMember.loadCenterImage(it, placeholder = R.mipmap.member_common)
        }
        tvUpgrade.text = getString(R.string.upgrade_member)
        // Plan id 11 gets the renew label; any other id, or no plan at all, gets the upgrade
        // label.
        tvUpgrade.text =
            if (item.my_meal?.setmeal_id == 11) getString(R.string.renew_member) else getString(
                R.string.upgrade_member
            )
        // Start and end are put in exactly as received, joined by a dash.
        tvTime.text = "服务期限：${item.my_meal?.starttime}—${item.my_meal?.endtime}"
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(context, MemberActivity::class.java).singleTop()
            )
        }
    }
}
