/*
 * Shows the company certification status from the user info that MineViewModel loads, and lets the
 * user start or resubmit certification. initData loads user info; it runs on pull-to-refresh and
 * on each ApproveEvent posted to LiveDataBus. The observer then fills in the status text and the
 * confirm button. An audit value of "1" records approval in Constant.approved and moves
 * MainActivity to its first tab.
 */
package com.selrevio.talent.ui.home

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.common.event.ApproveEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.CompanyInfo
import com.selrevio.talent.ui.complement.ApproveActivity
import com.selrevio.talent.ui.main.MainActivity
import com.selrevio.talent.vm.MineViewModel
import kotlinx.android.synthetic.main.fragment_approve.*

class ApproveFragment : ViewModelFragment<MineViewModel>(R.layout.fragment_approve) {

    override val viewModel: MineViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        tvConfirm.setOnClickListener {
            ApproveActivity.startActivity(requireContext(), 1)
        }

        refreshLayout.setOnRefreshListener { initData() }
    }

    override fun initData() {
        viewModel.userInfo()
    }

    private fun fillUI(item: CompanyInfo) {

        // Audit "2" and "3" map to the approve_ing and approve_fail strings. Any other value,
        // including null and "0", shows approve_edit.
        tvStatus.text = when (item.audit) {
            "1" -> {
                Constant.approved = "1"

                //认证通过
                // Posted, so the tab switch runs after this observer, which still touches this
                // fragment's views.
                tvStatus.post { (activity as? MainActivity)?.switchFragment(0) }
                ""
            }
            "2" -> getString(R.string.approve_ing)
            "3" -> getString(R.string.approve_fail)
            else -> getString(R.string.approve_edit)
        }

        // Only audit "0" or "3" shows the button, so audit "1", "2" and any unknown code hide it.
        tvConfirm.visibility =
            if (item.audit == "0" || item.audit == "3") View.VISIBLE else View.GONE
    }

    override fun initObserver() {
        viewModel.userLiveData.observe(this) {

            // With no company the views keep their previous content, but the refresh spinner still
            // stops.
            it.company?.let { companyInfo ->
                fillUI(companyInfo)
            }

            refreshLayout.finishRefresh()
        }

        // Any ApproveEvent reloads user info, so the status follows changes reported through the
        // bus.
        LiveDataBus.toObserve(ApproveEvent::class.java).observe(this) {
            initData()
        }

    }


}
