/*
 * Shows the user's profile page, with a resume summary, counters, job status, hotline and a WeChat
 * notification entry, and sends each tap to the matching screen. Whenever the page becomes visible
 * (onResume, un-hide or pull-to-refresh), onRefresh either opens login when no token is stored or
 * calls MineViewModel.userInfo(). The result returns through userLiveData, whose observer runs
 * fillUI and stops the refresh animation. fillUI also sets isCreate, which most tap handlers read
 * to choose between opening a screen and an alternative, usually the prompt popup that leads to
 * PostSeekActivity. The status picker takes its options from SortViewModel, and a pick is saved
 * through editCurrent, after which the page reloads. WeChat binding spans several callbacks joined
 * by the bindingWeChat flag: a tap starts authorization, a ThirdLoginEvent carries the code to
 * bindWXUser, and a successful bind reloads the user and opens the notification screen once.
 */
package com.selrevio.talent.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import com.contrarywind.interfaces.IPickerViewData
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.common.config.ConstantType
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.ThirdLoginEvent
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ThirdUtils
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.entity.login.UserInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.popup.PromptBoxPopupWindow
import com.selrevio.talent.ui.complement.PostSeekActivity
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.ui.member.order.OrderActivity
import com.selrevio.talent.ui.member.person.PersonMemberActivity
import com.selrevio.talent.ui.mine.interview.InterviewInviteActivity
import com.selrevio.talent.ui.mine.invite.PromoterInformationActivity
import com.selrevio.talent.ui.mine.invite.TalentPromotionActivity
import com.selrevio.talent.ui.mine.resume.FirstResumeActivity
import com.selrevio.talent.ui.mine.resume.OnlineActivity
import com.selrevio.talent.ui.setting.SettingActivity
import com.selrevio.talent.ui.tests.PersonPsyListActivity
import com.selrevio.talent.vm.MineViewModel
import com.selrevio.talent.vm.SortViewModel
import razerdp.util.KeyboardUtils

class MineFragment : ViewModelFragment<MineViewModel>(R.layout.fragment_mine) {

    /**
     * Created on first use, so requireContext() runs only after the fragment is attached. The
     * picker's selection callback goes to the fillUI(type, item) overload, not to the UserInfo
     * one.
     */
    private val pickerPopupWindow by lazy {
        PickerPopupWindow(requireContext()){ type, item->
            fillUI(type, item)
        }
    }

    /**
     * Shared by every handler that needs a resume first. Each caller sets its texts with
     * setConfirm before showPopupWindow, and confirming opens the same screen as tvSupplement.
     */
    private val promptBoxPopupWindow by lazy {
        PromptBoxPopupWindow(requireContext()) {
            PostSeekActivity.startActivity(requireContext())
        }
    }

    /**
     * Kept apart from MineViewModel and scoped to this fragment; its statusLiveData holds the
     * option list behind the status picker.
     */
    private val sortViewModel: SortViewModel by viewModels()

    override val viewModel: MineViewModel by viewModels()

    /**
     * True only when the last loaded user had is_create exactly "1". It stays false until the
     * first load finishes, so early taps get the prompt popup.
     */
    private var isCreate = false

    override fun initUI(savedInstanceState: Bundle?) {
        // Ignored until userLiveData holds a user; the ivSettingStable copy in the fixed title bar
        // has no such check.
        requireView().findViewById<ImageView>(R.id.ivSetting).setOnClickListener {
            if (viewModel.userLiveData.value!=null){
                SettingActivity.startActivity(requireContext())
            }
        }
        requireView().findViewById<ImageView>(R.id.ivSettingStable).setOnClickListener {
            SettingActivity.startActivity(requireContext())
        }
        // The fixed title bar only appears once the content has scrolled past its height
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _, _, scrollY, _, _ ->
            requireView().findViewById<TitleBar>(R.id.titleStable).visibility = if (scrollY < requireView().findViewById<TitleBar>(R.id.titleStable).height){
                // With a title bar 120 px tall, scrollY 80 keeps it INVISIBLE, so it still takes
                // its space, and scrollY 150 shows it.
                View.INVISIBLE
            }else{
                View.VISIBLE
            }
        }
        requireView().findViewById<TextView>(R.id.tvSupplement).setOnClickListener {
            PostSeekActivity.startActivity(requireContext())
        }
        // With a resume this opens membership for the resume id and does nothing if that id is
        // null; without one it shows the prompt.
        requireView().findViewById<TextView>(R.id.tvMember).setOnClickListener {
            if (isCreate){
                viewModel.userLiveData.value?.resume?.id?.let { id-> PersonMemberActivity.startActivity(requireContext(), id) }
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            onRefresh()
        }
        setOnClick()
    }

    override fun initData() {
        // Requested once here. The status picker reuses the cached list and asks again only if the
        // list is still missing when tapped.
        sortViewModel.getSortList(ConstantType.Sort.QS_current)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the foreground, so changes made in screens opened from here
        // appear when the user comes back.
        onRefresh()
    }

    private fun onRefresh(){
        // Null and empty tokens both count as signed out. No user request is sent then, so
        // userLiveData keeps its previous value.
        if (Constant.token.isNullOrEmpty()){
            LoginActivity.startActivity(requireContext(), true)
        }else{
            viewModel.userInfo()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing or hiding a fragment through a transaction does not call onResume, so becoming
        // visible again is handled here as well.
        if (!hidden) {
            onRefresh()
        }
    }

    /**
     * is_create is compared as a string. Any value other than "0" shows the resume group and
     * percentage and hides the supplement link, while isCreate below needs exactly "1".
     */
    private fun fillUI(item: UserInfo){
        requireView().findViewById<TextView>(R.id.tvInvite).visibility = if (item.promoter_open != "0"){
            View.VISIBLE
        }else{
            View.GONE
        }
        requireView().findViewById<TextView>(R.id.tvSupplement).visibility = if (item.is_create != "0"){
            View.INVISIBLE
        }else{
            View.VISIBLE
        }
        requireView().findViewById<Group>(R.id.groupCreate).visibility = if (item.is_create != "0"){
            View.VISIBLE
        }else{
            View.GONE
        }
        requireView().findViewById<TextView>(R.id.tvResume).visibility = if (item.is_create != "0"){
            View.VISIBLE
        }else{
            View.GONE
        }
        isCreate = item.is_create == "1"
        // These fields are filled only when the user carries a resume; without one the previous
        // texts stay.
        item.resume?.let { resume->
            requireView().findViewById<TextView>(R.id.tvName).text = resume.fullname
            // Experience, education and age are joined with middle dots into one line, in that
            // order.
            requireView().findViewById<TextView>(R.id.tvDesc).text = resume.experience_cn + "·" + resume.education_cn + "·" + resume.age + "岁"
            requireView().findViewById<TextView>(R.id.tvInterview).text = resume.count_interview
            requireView().findViewById<TextView>(R.id.tvDelivery).text = resume.count_apply
            requireView().findViewById<TextView>(R.id.tvFavorite).text = resume.count_favoriter
            requireView().findViewById<TextView>(R.id.tvResume).text = "完善简历${resume.complete_percent}%"
            requireView().findViewById<TextView>(R.id.tvStatus).text = resume.current_cn
            // The placeholder depends on sex: "1" gives the male avatar and any other value, null
            // included, gives the female one. When avatars is null, no image is loaded.
            resume.avatars?.let {
                requireView().findViewById<ImageView>(R.id.ivAvatar).loadCircleImage(it,
                    placeholder = if (resume.sex != "1") R.mipmap.avatar_female else R.mipmap.avatar_male
                )
            }
            // A null unread count counts as 0 and hides the badge; a count of 3 shows the badge
            // with the text "3".
            requireView().findViewById<TextView>(R.id.tvInterviewRead).visibility = if ((resume.count_interview_unlook ?: 0) != 0){
                View.VISIBLE
            }else{
                View.GONE
            }
            requireView().findViewById<TextView>(R.id.tvInterviewRead).text = resume.count_interview_unlook.toString()
        }
        // hot_line is a format string that takes the service phone and the service hours, in that
        // order.
        requireView().findViewById<TextView>(R.id.tvHotLine).text = getString(R.string.hot_line, item.service_phone, item.service_time)
        // The frame is hidden only when wechat_notice is exactly 1. A missing wechat_info or any
        // other value keeps the binding entry visible.
        requireView().findViewById<ConstraintLayout>(R.id.frameWeChatNotification).visibility = if (item.wechat_info != null && item.wechat_info?.wechat_notice == 1){
            View.GONE
        }else{
            View.VISIBLE
        }
    }

    /**
     * Most handlers below share one rule: with isCreate they open their target screen, otherwise
     * they show the prompt popup. Each count label and its N caption open the same target.
     */
    private fun setOnClick() {
        requireView().findViewById<TextView>(R.id.tvInterview).setOnClickListener {
            if (isCreate){
                InterviewInviteActivity.startActivity(requireContext())
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tvInterviewN).setOnClickListener {
            if (isCreate){
                InterviewInviteActivity.startActivity(requireContext())
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tvDelivery).setOnClickListener {
            if (isCreate){
                DeliveryActivity.startActivity(requireContext())
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tvDeliveryN).setOnClickListener {
            if (isCreate){
                DeliveryActivity.startActivity(requireContext())
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tvFavorite).setOnClickListener {
            if (isCreate){
                FavoriteActivity.startActivity(requireContext())
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tvFavoriteN).setOnClickListener {
            if (isCreate){
                FavoriteActivity.startActivity(requireContext())
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        // Not gated by isCreate. is_edit "0" opens the first-resume flow and any other value opens
        // the online editor; before a resume is loaded, nothing happens.
        requireView().findViewById<TextView>(R.id.tvResume).setOnClickListener {
            viewModel.userLiveData.value?.resume?.let { resume ->
                if (resume.is_edit == "0"){
                    FirstResumeActivity.startActivity(requireContext())
                }else{
                    OnlineActivity.startActivity(requireContext())
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tvRefresh).setOnClickListener {
            if (isCreate){
                viewModel.userLiveData.value?.resume?.let {
                    // Sends the resume id, or an empty string when the id is null. Success is
                    // reported by the refreshResumeLiveData observer.
                    viewModel.refreshResume(it.id?: "")
                }
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tvToTop).setOnClickListener {
            if (isCreate){
                viewModel.userLiveData.value?.resume?.id?.let { id-> PersonMemberActivity.startActivity(requireContext(), id) }
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProblem).setOnClickListener {
            WebViewActivity.load(requireContext(), "https://www.jobs-portal.example/mobile/problem/personal", getString(R.string.problem))
        }
        requireView().findViewById<TextView>(R.id.tvAbout).setOnClickListener {
            startActivity(
                Intent(requireContext(), AboutActivity::class.java).singleTop()
            )
        }
        requireView().findViewById<TextView>(R.id.tvFeedback).setOnClickListener {
            startActivity(
                Intent(
                    requireContext(),
                    FeedbackActivity::class.java
                ).singleTop()
            )
        }
        requireView().findViewById<TextView>(R.id.tvMyFavorite).setOnClickListener {
            if (isCreate){
                FavoriteActivity.startActivity(requireContext())
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.frameStatus).setOnClickListener {
            if (isCreate){
                // Closes the keyboard before the picker opens. If the options are not cached yet,
                // it toasts and requests them again, so the user must tap once more after they
                // arrive.
                KeyboardUtils.close(requireActivity())
                sortViewModel.statusLiveData.value?.let { data ->
                    pickerPopupWindow.setData(ConstantType.Sort.QS_current, data)
                    pickerPopupWindow.showPopupWindow()
                }?:run {
                    toast(R.string.load_data)
                    sortViewModel.getSortList(ConstantType.Sort.QS_current)
                }
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tvEvaluationInvitationRecord).setOnClickListener {
            if (isCreate){
                PersonPsyListActivity.startActivity(requireContext())
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tvInvite).setOnClickListener {
            // Here the branch without a resume opens the promoter information screen instead of
            // the prompt.
            if (isCreate){
                TalentPromotionActivity.startActivity(requireContext())
            }else{
                PromoterInformationActivity.startActivity(requireContext())
            }
        }
        requireView().findViewById<TextView>(R.id.tvMyOrder).setOnClickListener {
            if (isCreate){
                OrderActivity.startActivity(requireContext())
            }else{
                promptBoxPopupWindow.setConfirm(getString(R.string.person_supplement_tips), getString(R.string.add_immediately), 0).showPopupWindow()
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.frameWeChatNotification).setOnClickListener {
            // Acts only on a loaded user, so before the first load the tap does nothing. A bound
            // account opens the notification screen with wechat_ewm, or with an empty string if
            // that is null.
            viewModel.userLiveData.value?.let { data ->
                if (data.wechat_info?.app_is_bind == "1"){
                    WeChatNotificationActivity.startActivity(requireContext(), data.wechat_ewm?: "")
                }else{
                    // Not bound yet: authorize with WeChat first, the result arrives as a ThirdLoginEvent
                    bindingWeChat = true
                    ThirdUtils.wxAuth()
                }
            }
        }
    }

    /**
     * Receives picker selections and acts only on SortInfo items of type QS_current. The label
     * changes at once, before the server answers, and editCurrentLiveData then triggers a full
     * reload.
     */
    internal fun fillUI(type: String, item: IPickerViewData){
        if (item is SortInfo){
            when(type){
                ConstantType.Sort.QS_current-> {
                    requireView().findViewById<TextView>(R.id.tvStatus).text = item.value
                    // A null option id is sent as an empty string.
                    editCurrent(item.id?:"")
                }
            }
        }
    }

    /**
     * Posts pid, the resume id, and current, the chosen option id. Nothing is sent when no resume
     * or resume id is loaded.
     */
    private fun editCurrent(currentId: String){
        viewModel.userLiveData.value?.resume?.let { resume->
            resume.id?.let { id->
                val map = hashMapOf("pid" to id, "current" to currentId)
                viewModel.editCurrent(map)
            }
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Tied to the view lifecycle, so it stops with the view. Each user it receives refills the
        // page and ends the pull-to-refresh animation.
        viewModel.userLiveData.observe(viewLifecycleOwner){
            fillUI(it)
            // bindingWeChat is set only when the user starts WeChat binding from the notification frame.
            // After a bind, userInfo() reloads the user, and that reload opens the notification
            // screen once with the fresh wechat_ewm; the reload of onResume on coming back from
            // WeChat still shows the account unbound and leaves the flag. The flag is cleared first
            // so later reloads do not open it again.
            if (bindingWeChat && it.wechat_info?.app_is_bind == "1"){
                bindingWeChat = false
                WeChatNotificationActivity.startActivity(requireContext(), it.wechat_ewm?: "")
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        // This observer is tied to the fragment, not its view, so the login event is still
        // received while the view is being rebuilt. A code is sent for binding only while bindingWeChat
        // is set, so WeChat logins started elsewhere are ignored here.
        LiveDataBus.toObserve(ThirdLoginEvent::class.java).observe(this){
            if (bindingWeChat){
                viewModel.bindWXUser(it.code)
            }
        }
        viewModel.refreshResumeLiveData.observe(viewLifecycleOwner){
            // Only shows a message; the counts on screen are not reloaded here.
            showMessage("简历刷新成功")
        }
        viewModel.editCurrentLiveData.observe(viewLifecycleOwner){
            // Reloads the user after a status change, so the label and the counts come from the
            // server.
            onRefresh()
        }
        // Observed with the fragment as owner, like the login event. The userInfo() call that
        // follows lets the userLiveData observer see the account as bound and open the
        // notification screen.
        viewModel.bindWXUserLiveData.observe(this){
            showMessage("绑定成功")
            viewModel.userInfo()
        }
    }

    /**
     * Starts false in each new fragment instance and is not written to the saved Bundle. The
     * notification frame sets it, and the userLiveData observer clears it once a reloaded user is
     * bound.
     */
    var bindingWeChat = false

}
