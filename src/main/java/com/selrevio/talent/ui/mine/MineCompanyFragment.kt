/*
 * Shows the company account's profile page. Each refresh asks the view models for user info, the
 * pop-up type and the info check, and the observers fill the views or show pop-ups from the
 * results. Most entries open their screen only when the last user info marked the company as
 * created; otherwise they show a prompt that leads to the approval screen. Two fields carry state
 * between steps. isCreate is written by fillUI and read by the click handlers. bindingWeChat links
 * the authorization click, the ThirdLoginEvent observer, the bind result and the next user info
 * result.
 */
package com.selrevio.talent.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.common.event.ApproveEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.ThirdLoginEvent
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.extension.singleTop
import com.selrevio.common.util.ThirdUtils
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.entity.login.UserInfo
import com.selrevio.talent.popup.EnterprisePopupWindow
import com.selrevio.talent.popup.PromptBoxPopupWindow
import com.selrevio.talent.ui.complement.ApproveActivity
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.ui.member.MemberActivity
import com.selrevio.talent.ui.member.SetMealActivity
import com.selrevio.talent.ui.member.order.OrderActivity
import com.selrevio.talent.ui.mine.company.CompanyActivity
import com.selrevio.talent.ui.mine.interview.InterviewActivity
import com.selrevio.talent.ui.mine.invite.SupplementaryEnterpriseActivity
import com.selrevio.talent.ui.mine.invite.TalentPromotionActivity
import com.selrevio.talent.ui.mine.post.PostManageActivity
import com.selrevio.talent.ui.setting.SettingActivity
import com.selrevio.talent.ui.tests.CompanyPsyListActivity
import com.selrevio.talent.vm.HomeViewModel
import com.selrevio.talent.vm.MineViewModel

class MineCompanyFragment : ViewModelFragment<MineViewModel>(R.layout.fragment_mine_company) {

    /**
     * Built lazily on first use. Its callback reports the pop type currently held back through
     * setPopStatus, passing an empty string when the type is null. It does nothing if no pop type
     * result has arrived yet.
     */
    private val enterprisePopup by lazy {
        EnterprisePopupWindow(requireContext()) {
            homeViewModel.popTypeLiveData.value?.let { homeViewModel.setPopStatus(it.type ?: "") }
        }
    }

    /**
     * Its confirm action opens the approval screen with argument 1, the same target as the
     * supplement link in initUI.
     */
    private val promptBoxPopupWindow by lazy {
        PromptBoxPopupWindow(requireContext()) {
            ApproveActivity.startActivity(requireContext(), 1)
        }
    }
    /**
     * Rewritten on every fillUI and true only when is_create is exactly "1". Any value other than
     * "0" and "1" shows the created group, yet clicks still go to the prompt.
     */
    private var isCreate = false

    private val mineViewModel: MineViewModel by viewModels()
    /**
     * Scoped to this fragment by viewModels(), so the pop type state lives as long as the fragment
     * does.
     */
    private val homeViewModel: HomeViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        // There are two setting icons, one in the scrolling header and one in the fixed title bar,
        // and both open the same settings screen.
        requireView().findViewById<ImageView>(R.id.ivSetting).setOnClickListener {
            SettingActivity.startActivity(requireContext())
        }
        requireView().findViewById<ImageView>(R.id.ivSettingStable).setOnClickListener {
            SettingActivity.startActivity(requireContext())
        }
        // The fixed title bar appears once scrolling passes its own height. With a 120 px bar,
        // scrollY 80 keeps it hidden and scrollY 150 shows it. INVISIBLE keeps the bar laid out,
        // so its height stays measurable for the next comparison.
        requireView().findViewById<NestedScrollView>(R.id.scrollView)
            .setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                requireView().findViewById<TitleBar>(R.id.titleStable).visibility =
                    if (scrollY < requireView().findViewById<TitleBar>(R.id.titleStable).height)
                        View.INVISIBLE
                    else View.VISIBLE
            })
        requireView().findViewById<TextView>(R.id.tvSupplement).setOnClickListener {
            ApproveActivity.startActivity(requireContext(), 1)
        }
        // Pull-to-refresh runs the same requests as resume. The spinner is stopped only in the
        // user info observer, so it stays spinning until a user info result arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            onRefresh()
        }
        // Handlers are attached once, but they read isCreate and the LiveData values at click
        // time, so they follow the latest data.
        setOnClick()
    }

    override fun initData() {}

    /**
     * The base class's viewModel resolves to mineViewModel, so calls through either name reach one
     * instance.
     */
    override val viewModel: MineViewModel
        get() = mineViewModel

    /**
     * onResume covers coming back to the screen; this covers the fragment being shown again after
     * being hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            onRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    private fun onRefresh() {
        // With no token, login opens and no request is sent. Because onResume calls this, coming
        // back still without a token opens login again.
        if (Constant.token.isNullOrEmpty()) {
            LoginActivity.startActivity(requireContext(), true)
        } else {
            // The three requests run independently, and their results arrive through userLiveData,
            // popTypeLiveData and checkInfoLiveData.
            viewModel.userInfo()
            homeViewModel.popType()
            viewModel.checkInfo()
        }
    }

    // 填充UI
    @SuppressLint("SetTextI18n")
    private fun fillUI(item: UserInfo) {
        // promoter_open "0" hides the invite entry; any other value, including null, shows it.
        requireView().findViewById<TextView>(R.id.tvInvite).visibility =
            if (item.promoter_open == "0") View.GONE else View.VISIBLE
        // is_create "0" shows the supplement link, hides the created group and blanks the status.
        // Any other value reverses all three.
        requireView().findViewById<TextView>(R.id.tvSupplement).visibility =
            if (item.is_create != "0") View.INVISIBLE else View.VISIBLE
        requireView().findViewById<Group>(R.id.groupCreate).visibility =
            if (item.is_create != "0") View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvStatus).text =
            if (item.is_create == "0") "" else getString(R.string.manager_post)
        isCreate = item.is_create == "1"
        // When company is null, the name, counters, logo and approval status keep whatever they
        // showed last.
        item.company?.let {
            // short_name wins whenever it is non-null, even when empty; companyname is used only
            // when short_name is null.
            requireView().findViewById<TextView>(R.id.tvName).text = it.short_name ?: it.companyname
            requireView().findViewById<TextView>(R.id.tvDesc).text =
                "${it.trade_cn}·${it.nature_cn}·${it.scale_cn}"
            // The job count is joined with the post count suffix, so count_jobs "3" shows as "3"
            // followed by that string.
            requireView().findViewById<TextView>(R.id.tvIssue).text =
                it.count_jobs + getString(R.string.post_count)
            // tvInterview shows count_resume and tvDelivery shows count_interview. Their click
            // handlers open the pending list and the interview screen respectively.
            requireView().findViewById<TextView>(R.id.tvInterview).text = it.count_resume
            requireView().findViewById<TextView>(R.id.tvDelivery).text = it.count_interview
            requireView().findViewById<TextView>(R.id.tvFavorite).text = it.count_favoriter
            it.logo?.let { logo ->
                requireView().findViewById<ImageView>(R.id.ivAvatar).loadCircleImage(
                    logo,
                    placeholder = R.mipmap.avatar_company
                )
            }
            // audit "1" shows the verified text and sets the view selected; any other value shows
            // the to-be-certified text and clears the selection.
            requireView().findViewById<TextView>(R.id.tvApproveStatus).text =
                getString(if (it.audit == "1") R.string.verified else R.string.to_be_certified)
            requireView().findViewById<TextView>(R.id.tvApproveStatus).isSelected = it.audit == "1"
        }
        // This runs after the company block, so an uncreated company reads 0 posts whatever
        // count_jobs holds.
        if (item.is_create == "0") {
            requireView().findViewById<TextView>(R.id.tvIssue).text =
                "0" + getString(R.string.post_count)
        }
        // A null setmeal leaves the level image and the set-meal frame as they were. setmeal_id 1
        // shows the frame and any other id hides it.
        item.setmeal?.let { setMealInfo ->
            requireView().findViewById<ImageView>(R.id.ivLevel)
                .loadRoundImage(setMealInfo.setmeal_user_img ?: "")
            requireView().findViewById<ConstraintLayout>(R.id.frameSetMeal).visibility =
                if (setMealInfo.setmeal_id == 1) View.VISIBLE else View.GONE
        }
        // Both values fill the placeholders of the hot line string resource in order, phone first,
        // then time.
        requireView().findViewById<TextView>(R.id.tvHotLine).text =
            getString(R.string.hot_line, item.service_phone, item.service_time)
        // The notification entry is hidden only when wechat_notice equals 1. A null wechat_info
        // shows it.
        requireView().findViewById<ConstraintLayout>(R.id.frameWeChatNotification).visibility =
            if (item.wechat_info?.wechat_notice == 1) View.GONE else View.VISIBLE
    }

    // 设置点击事件
    private fun setOnClick() {
        // Every gated entry below follows this pattern. When isCreate is true it opens its target;
        // otherwise it shows the authentication prompt, whose confirm leads to the approval
        // screen.
        requireView().findViewById<TextView>(R.id.tvInterview).setOnClickListener {
            if (isCreate) PendingActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tvInterviewN).setOnClickListener {
            if (isCreate) PendingActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tvDelivery).setOnClickListener {
            if (isCreate) InterviewActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tvDeliveryN).setOnClickListener {
            if (isCreate) InterviewActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tvFavorite).setOnClickListener {
            if (isCreate) FavoriteTalentActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tvFavoriteN).setOnClickListener {
            if (isCreate) FavoriteTalentActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tvRefresh).setOnClickListener {
            if (isCreate) PostManageActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tvToTop).setOnClickListener {
            if (isCreate) PostManageActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        // The approval status and the name open the company screen only when the latest user info
        // has a company. Before the first user info arrives, a click does nothing.
        requireView().findViewById<TextView>(R.id.tvApproveStatus).setOnClickListener {
            viewModel.userLiveData.value?.let {
                if (it.company != null) {
                    CompanyActivity.startActivity(requireContext())
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tvName).setOnClickListener {
            viewModel.userLiveData.value?.let {
                if (it.company != null) {
                    CompanyActivity.startActivity(requireContext())
                }
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.framePost).setOnClickListener {
            if (isCreate) PostManageActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tvMember).setOnClickListener {
            if (isCreate) MemberActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tvInterviewManager).setOnClickListener {
            if (isCreate) InterviewActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tvMyOrder).setOnClickListener {
            if (isCreate) OrderActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        // Help, feedback and about are not gated and open regardless of isCreate.
        requireView().findViewById<TextView>(R.id.tvProblem).setOnClickListener {
            WebViewActivity.load(
                requireContext(),
                "https://www.jobsite.example/mobile/problem/company",
                getString(R.string.problem)
            )
        }
        requireView().findViewById<TextView>(R.id.tvFeedback).setOnClickListener {
            startActivity(Intent(requireContext(), FeedbackActivity::class.java).singleTop())
        }
        requireView().findViewById<TextView>(R.id.tvAbout).setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java).singleTop())
        }
        requireView().findViewById<TextView>(R.id.tvEvaluationInvitationRecord).setOnClickListener {
            if (isCreate) CompanyPsyListActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        // The invite entry depends on the checkInfo result: have_info 1 opens promotion, and any
        // other value opens the screen for completing enterprise details. Before that result
        // arrives, a click does nothing.
        requireView().findViewById<TextView>(R.id.tvInvite).setOnClickListener {
            viewModel.checkInfoLiveData.value?.let {
                if (it.have_info == 1) {
                    TalentPromotionActivity.startActivity(requireContext())
                } else {
                    SupplementaryEnterpriseActivity.startActivity(requireContext())
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            if (isCreate) MemberActivity.startActivity(requireContext()) else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tvSetMeal).setOnClickListener {
            if (isCreate) {
                SetMealActivity.startActivity(requireContext())
            } else promptBoxPopupWindow.setConfirm(
                getString(R.string.company_authenticate),
                getString(R.string.authenticate_now),
                0
            ).showPopupWindow()
        }
        // A bound account opens the notification screen with wechat_ewm, or an empty string when
        // that is null. An unbound account starts the authorization flow described below.
        requireView().findViewById<ConstraintLayout>(R.id.frameWeChatNotification)
            .setOnClickListener {
                viewModel.userLiveData.value?.let {
                    if (it.wechat_info?.app_is_bind == "1") {
                        WeChatNotificationActivity.startActivity(
                            requireContext(),
                            it.wechat_ewm ?: ""
                        )
                    } else {
                        // The flag marks that this fragment started the WeChat authorization. The
                        // ThirdLoginEvent observer binds the account only while it is set, and the
                        // first user info result showing the binding opens the notification
                        // screen and clears it.
                        bindingWeChat = true
                        ThirdUtils.wxAuth()
                    }
                }
            }
    }

    /**
     * Kept only in memory, so a newly created fragment instance starts with it false and ignores
     * any pending authorization result.
     */
    var bindingWeChat = false
    override fun initObserver() {
        super.initObserver()
        // Every user info result repaints the page, may finish a pending binding, and ends the
        // pull-to-refresh animation.
        viewModel.userLiveData.observe(this) {
            fillUI(it)
            // This is reached after bindWXUser succeeds and user info is reloaded (the reload of
            // onResume on coming back from WeChat still shows the account unbound). The flag is
            // cleared before the screen starts, so later user info updates do not open it again.
            if (bindingWeChat && it.wechat_info?.app_is_bind == "1") {
                bindingWeChat = false
                WeChatNotificationActivity.startActivity(
                    requireContext(),
                    it.wechat_ewm ?: ""
                )
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishRefresh()
        }
        // An approval event triggers a full refresh, so the created and audit state shown here
        // reflects the new approval.
        LiveDataBus.toObserve(ApproveEvent::class.java).observe(this) {
            onRefresh()
        }
        LiveDataBus.toObserve(ThirdLoginEvent::class.java).observe(this) {
            // The event is ignored unless this fragment started the authorization with bindingWeChat, so
            // a third-party login started elsewhere does not bind the account here.
            if (bindingWeChat) {
                viewModel.bindWXUser(it.code)
            }
        }
        // Type "0" shows nothing. Type "1" first fills the content from meal when meal is present.
        // Any other non-"0" type, including null, shows the pop-up with whatever content it last
        // held.
        homeViewModel.popTypeLiveData.observe(this) {
            if (it.type != "0") {
                if (it.type == "1") {
                    it.meal?.let { pop ->
                        enterprisePopup.setContent(
                            pop.days ?: "",
                            pop.setmeal_name ?: "",
                            pop.endtime_text ?: ""
                        )
                    }
                }
                enterprisePopup.showPopupWindow()
            }
        }
        viewModel.bindWXUserLiveData.observe(this) {
            showMessage("绑定成功")
            // User info is reloaded so that the wechat_info and wechat_ewm fields used by the
            // click handler and by the bindingWeChat branch reflect the new binding.
            viewModel.userInfo()
        }
    }
}
