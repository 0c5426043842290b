/*
 * Shows the psychological evaluations loaded by TestsViewModel, reloads them on pull-to-refresh,
 * and opens an evaluation page when an item's operate button is tapped. Company users (userType
 * "1") are sent to ShareInvitationActivity instead, and users with no token are sent to
 * LoginActivity. For other users the tapped item is kept in viewModel.selectAppraisal while three
 * chained LiveData observers run, with the list LiveData supplying the base h5_url for the page.
 */
package com.selrevio.talent.ui.tests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.adapter.find.PsychologicalAdapter
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.vm.LoginViewModel
import com.selrevio.talent.vm.MineViewModel
import com.selrevio.talent.vm.TestsViewModel

class PsychologicalListActivity : ViewModelActivity<TestsViewModel>(R.layout.activity_psychological_list) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PsychologicalListActivity::class.java).singleTop())
        }
    }

    private val loginViewModel by viewModels<LoginViewModel>()
    private val mineViewModel by viewModels<MineViewModel>()

    val mAdapter = PsychologicalAdapter()

    override val viewModel by viewModels<TestsViewModel>()

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        initRecyclerView()
        // The same "1" check marks a company user in the click handler, so the tip text and the
        // tap behaviour always agree.
        if (Constant.userType != "1") {
            findViewById<TextView>(R.id.tvTips).text = getString(R.string.talent_psychological_tip)
        } else {
            findViewById<TextView>(R.id.tvTips).text = getString(R.string.company_psychological_tip)
        }
        // initData refetches the list, and the refresh spinner is stopped only when the list
        // observer receives a result.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { initData() }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rvPsychological).apply {
            // Only the tv_operate child is handled; taps on other child views fall through the
            // when and do nothing.
            mAdapter.setOnItemChildClickListener { _, view, position ->
                val isCompany = Constant.userType == "1"
                when (view.id) {
                    R.id.tv_operate -> {
                        if (isCompany) {
                            ShareInvitationActivity.startActivity(
                                this@PsychologicalListActivity,
                                mAdapter.data[position].id ?: "",
                                mAdapter.data[position].title ?: "",
                                ""
                            )
                        } else {
                            if (Constant.token.isNullOrEmpty()) {
                                LoginActivity.startActivity(this@PsychologicalListActivity, false)
                            } else {
                                // Keeping the tapped item here is what makes the userLiveData
                                // observer start a token refresh; while it is null, user-info
                                // updates trigger nothing.
                                viewModel.selectAppraisal = mAdapter.data[position]
                                mineViewModel.userInfo()
                            }
                        }
                    }
                }
            }
            adapter = mAdapter
        }
    }

    override fun initData() {
        super.initData()
        viewModel.psychologicalList()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.psychologicalListLiveData.observe(this) {
            // The whole adapter list is replaced with each result, so a refresh shows exactly the
            // latest list.
            mAdapter.setNewInstance(it.list)
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        loginViewModel.refreshTokenLiveData.observe(this) {
            if (it) {
                // All three values must already be present; if any is missing nothing opens and
                // selectAppraisal stays set for the next refresh.
                val appraisal = viewModel.psychologicalListLiveData.value ?: return@observe
                val userInfo = mineViewModel.userLiveData.value ?: return@observe
                val selectAppraisal = viewModel.selectAppraisal ?: return@observe
                // Both branches build the same URL by plain concatenation, so for id 7 it is
                // h5_url immediately followed by evaluation?id=7&token= and the current token. An
                // is_create of "0" routes through ReplenishUserInfoActivity; any other value opens
                // WebViewActivity directly.
                if (userInfo.is_create == "0") {
                    ReplenishUserInfoActivity.startActivity(
                        this@PsychologicalListActivity,
                        "${appraisal.h5_url}evaluation?id=${selectAppraisal.id}&token=${Constant.token}"
                    )
                } else {
                    WebViewActivity.load(
                        this@PsychologicalListActivity,
                        "${appraisal.h5_url}evaluation?id=${selectAppraisal.id}&token=${Constant.token}",
                        "心理测评"
                    )
                }
                // The tap is used up, so a value delivered again (after a rotation) opens nothing.
                viewModel.selectAppraisal = null
            }
        }
        // A user-info update that follows a tap triggers a token refresh, and only a successful
        // refresh opens the evaluation page, so the flow is: tap, userInfo(), refreshToken(), then
        // navigate.
        mineViewModel.userLiveData.observe(this) { if (viewModel.selectAppraisal != null) loginViewModel.refreshToken() }
    }
}
