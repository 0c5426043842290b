/*
 * Settings screen for the signed-in user: logout, WeChat binding, resume hiding, push notice
 * toggle, account edits, WeChat notice opening and role switching. initData requests user info,
 * and the userLiveData observer fills every dependent view through fillUI. Confirmation popups
 * call view model actions, and each action's LiveData result triggers another userInfo() reload,
 * so the screen is always redrawn from server data. bindingWeChat and openCodeAfterBind are shared
 * between the two WeChat rows, the ThirdLoginEvent observer and the userLiveData observer, which
 * together decide whether a bind runs and whether the QR screen opens afterwards.
 */
package com.selrevio.talent.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import cn.jpush.android.api.JPushInterface
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.ResumeModifyEvent
import com.selrevio.common.event.SwitchRoles
import com.selrevio.common.event.ThirdLoginEvent
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.kit.span.ClickMovementMethod
import com.selrevio.common.kit.span.CustomClickSpan
import com.selrevio.common.util.MobileUtils
import com.selrevio.common.util.ThirdUtils
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.talent.R
import com.selrevio.talent.entity.login.UserInfo
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.ui.mine.WeChatNotificationActivity
import com.selrevio.talent.vm.MineViewModel
import com.tencent.mmkv.MMKV

class SettingActivity: ViewModelActivity<MineViewModel>(R.layout.activity_setting) {
    override val viewModel: MineViewModel by viewModels()

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java).singleTop())
        }
    }

    /**
     * Set to true when a WeChat auth is started from the bind row or the open row. Cleared on
     * every bind-row click and after the userLiveData observer opens the QR screen.
     */
    var bindingWeChat: Boolean = false
    /**
     * True only when the bind is started from the open row. Together with bindingWeChat, it makes
     * the next user info update open WeChatNotificationActivity.
     */
    var openCodeAfterBind: Boolean = true
    /**
     * Holds the utype last shown and is null until the first user info arrives, so the first load
     * never posts SwitchRoles.
     */
    private var role: String? = null

    override fun initUI(savedInstanceState: Bundle?) {
        /**
         * 退出登录
         */
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            findViewById<TextView>(R.id.tvConfirm).apply {
                toast(text.toString())
                // Logout steps run in order: websocket logout, then removing the push alias with
                // sequence 1000, then wiping every key in the default MMKV store, and only then
                // opening LoginActivity.
                JWebSocketService.getInstance().loginOut()
                JPushInterface.deleteAlias(this@SettingActivity, 1000)
                MMKV.defaultMMKV().clearAll()
                Constant.first = true
                LoginActivity.startActivity(this@SettingActivity, true)
            }
        }
        /**
         * 微信绑定状态
         */
        findViewById<ConstraintLayout>(R.id.frameWeChatBind).setOnClickListener {
            // bindingWeChat is cleared first so an earlier, unfinished auth cannot cause a later
            // ThirdLoginEvent to bind when the user only asked to unbind.
            bindingWeChat = false
            // Selection mirrors the bound state that fillUI sets when app_is_bind is "1".
            if (!it.isSelected) {
                bindingWeChat = true
                // 未绑定
                openCodeAfterBind = false
                ThirdUtils.wxAuth()
            }else{
                unbindTips.setContent("解除微信绑定后，将无法及时接收推送信息，确定要解除吗？", 0).showPopupWindow()
            }
        }
        /**
         * 隐藏简历
         */
        findViewById<ImageView>(R.id.ivSwitch).setOnClickListener {
            findViewById<ImageView>(R.id.ivSwitch).also { iv->
                iv.isSelected = !iv.isSelected
                if(iv.isSelected){
                    hideTips.setContent("隐藏简历后，您的简历将不会推荐给企业，也无法搜索到，只有你投递的企业才可以查看你的简历", 0).showPopupWindow()
                    // When hiding, the toggle is undone, so the icon changes only after hideTips
                    // is confirmed and resumePrivacyLiveData reports "0".
                    iv.isSelected = !iv.isSelected
                }else{
                    // Showing the resume again needs no confirmation. A missing resume id is sent
                    // as "0".
                    viewModel.setResumePrivacy(viewModel.userLiveData.value?.resume?.id?:"0", "1")
                }
            }



        }
        /**
         * 消息是否通知
         */
        findViewById<ImageView>(R.id.ivNotice).setOnClickListener {
            findViewById<ImageView>(R.id.ivNotice).also { iv->
                if(iv.isSelected){
                    pushTips.setContent("关闭消息通知后，应用退到后台将不会接收到消息提醒", 0).showPopupWindow()
                }else{
                    Constant.push = true
                    iv.isSelected = true
                    // The alias is set again only when a userId is known. Otherwise only the flag
                    // and icon change.
                    Constant.userId?.let {
                        JPushInterface.setAlias(this,1000, it)
                    }
                }
            }
        }
        /**
         * 用户名
         */
        findViewById<LinearLayout>(R.id.frameName).setOnClickListener {
            val username = viewModel.userLiveData.value?.username
            ChangeUsernameActivity.startActivity(this,username)
        }
        /**
         * 修改密码
         */
        findViewById<LinearLayout>(R.id.framePassword).setOnClickListener {
            ModifyPasswordActivity.startActivity(this)
        }
        /**
         * 更换手机号
         */
        findViewById<LinearLayout>(R.id.frameMobile).setOnClickListener {
            val mobile = viewModel.userLiveData.value?.mobile ?: ""
            ModifyMobileActivity.startActivity(this,mobile)
        }
        val ivNotice =  findViewById<ImageView>(R.id.ivNotice)
        // The comparison with true makes a null Constant.push count as off.
        ivNotice.isSelected = Constant.push == true
        findViewById<ConstraintLayout>(R.id.frameWechatOpen).setOnClickListener {
            val userInfo = viewModel.userLiveData.value
            // Nothing happens if the user info or wechat_info is still null. A bound user whose
            // is_focus is not 0 also gets no action.
            userInfo?.apply {
                wechat_info?.apply {
                    if(app_is_bind == "1") {
                        if (is_focus == 0) {
                            WeChatNotificationActivity.startActivity(this@SettingActivity, viewModel.userLiveData.value?.wechat_ewm ?: "")
                        }
                    }else{
                        // Both flags are set so that, after the bind succeeds and info reloads,
                        // the userLiveData observer opens the QR screen.
                        openCodeAfterBind = true
                        bindingWeChat = true
                        ThirdUtils.wxAuth()
                    }
                }
            }
        }
        /**
         * 切换角色
         */
        findViewById<LinearLayout>(R.id.frameSwitchRoles).setOnClickListener {
            // Constant.userType "1" is the enterprise role, so the prompt offers the other role.
            // Confirming calls switchUType.
            if(Constant.userType == "1"){
                switchRolesTips.setContent("您确定切换到求职者角色?", 0).showPopupWindow()
            }else{
                switchRolesTips.setContent("您确定切换到企业角色?", 0).showPopupWindow()
            }
        }
    }
    private val hideTips: TipsPopupWindow by lazy { TipsPopupWindow(this){
        // Confirming hides the resume by sending "0", the opposite of the "1" sent when unhiding.
        viewModel.setResumePrivacy(viewModel.userLiveData.value?.resume?.id?:"0", "0")
    } }
    private val pushTips: TipsPopupWindow by lazy { TipsPopupWindow(this){
        Constant.push = false
        findViewById<ImageView>(R.id.ivNotice).isSelected = false
        JPushInterface.deleteAlias(this,1000)
    } }
    private val unbindTips: TipsPopupWindow by lazy { TipsPopupWindow(this){
       viewModel.unbindWXUser()
    } }
    private val switchRolesTips: TipsPopupWindow by lazy { TipsPopupWindow(this){
        viewModel.switchUType()
    } }

    override fun initData() {
        super.initData()
        // Only a request is made here. The views are filled when userLiveData emits.
        viewModel.userInfo()
    }

    fun fillUI(userInfo: UserInfo) {
        findViewById<ConstraintLayout>(R.id.frameWeChatBind).isSelected = userInfo.wechat_info?.app_is_bind == "1"
        findViewById<ImageView>(R.id.ivBind).visibility = if(userInfo.wechat_info?.app_is_bind == "1") View.VISIBLE else View.GONE
        // The "please bind" text is set only for "0". Any bind_info nickname below overrides it,
        // and other values leave the text unchanged.
        if(userInfo.wechat_info?.app_is_bind == "0"){
            findViewById<TextView>(R.id.tvWeChat).text = getString(R.string.please_bind)
        }
        userInfo.wechat_info?.bind_info?.apply {
            findViewById<TextView>(R.id.tvWeChat).text = nickname
        }
        // The number is shown masked, and an empty string is used when mobile is null.
        findViewById<TextView>(R.id.tvMobile).text = MobileUtils.mobileReplaceStar(userInfo.mobile?:"")
        findViewById<TextView>(R.id.tvName).text = userInfo.username
        userInfo.apply {
            //是否为求职者
            val isResume = utype =="2"
            findViewById<LinearLayout>(R.id.llResume).visibility = if(isResume) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvResume).visibility = if(isResume) View.VISIBLE else View.GONE
            resume?.apply {
                // A null display leaves the switch as it was.
                display.let {value->
                    value?.let {
                        findViewById<ImageView>(R.id.ivSwitch).isSelected  = it =="0"
                    }
                }
            }
            findViewById<TextView>(R.id.tvLogout).let { view ->
                view.visibility = if(Constant.userType =="2") View.VISIBLE else View.GONE
                view.movementMethod = ClickMovementMethod.getInstance()
                val spanBuild = SpannableStringBuilder()
                spanBuild.append("我需要")
                // Arguments are evaluated left to right, so the start is the length before the
                // append (3, after "我需要") and the end is the length after it. A logout string of n
                // chars makes only the range 3 to 3+n clickable.
                spanBuild.setSpan(
                    CustomClickSpan({
                        DeleteDescActivity.startActivity(this@SettingActivity)
                    }, R.color.R23),
                    spanBuild.length,
                    spanBuild.append(getString(R.string.logout)).length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                view.text = SpannedString(spanBuild)
            }
            wechat_info?.apply {
                // wechat_notice 1 means notices are on. The row is then disabled, so its click
                // handler cannot run again.
                findViewById<ImageView>(R.id.ivOpen).visibility = if(wechat_notice == 1) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tvOpen).isSelected = wechat_notice == 1
                findViewById<TextView>(R.id.tvOpen).text = getString(if(wechat_notice == 1) R.string.turned_on else R.string.unopened)
                findViewById<ConstraintLayout>(R.id.frameWechatOpen).isEnabled = wechat_notice != 1
            }

        }
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.resumePrivacyLiveData.observe(this) {
            // A value of "0" means hidden, the same rule fillUI uses for display.
            findViewById<ImageView>(R.id.ivSwitch).isSelected  = it =="0"
        }
        viewModel.userLiveData.observe(this) {
            if(it.utype == "1"){
                // 企业
                findViewById<TextView>(R.id.tvSwitchRoles).text = "切换成个人账户"
            } else {
                // 个人
                findViewById<TextView>(R.id.tvSwitchRoles).text = "切换成企业账户"
            }
            // userInfo() has already stored the new utype in Constant.userType; SwitchRoles is
            // posted when the role differs from the one shown before, so a plain reload does not.
            if (role != null && role != it.utype) LiveDataBus.post(SwitchRoles())
            role = it.utype
            fillUI(it)
            // This is true only after a bind started from the open row. Both flags are cleared so
            // later reloads do not reopen the screen.
            if(bindingWeChat && openCodeAfterBind){
                bindingWeChat = false
                openCodeAfterBind = false
                WeChatNotificationActivity.startActivity(this,it.wechat_ewm?:"")
            }
        }
        viewModel.bindWXUserLiveData.observe(this) {
            showMessage("绑定成功")
            // Reloading the info redraws the bound state and lets the userLiveData observer decide
            // whether to open the QR screen.
            viewModel.userInfo()
        }
        LiveDataBus.toObserve(ThirdLoginEvent::class.java).observe(this) {
            // The auth code is sent for binding only while bindingWeChat is set by one of the two WeChat
            // rows here, so a ThirdLoginEvent posted for another screen is ignored.
            if(bindingWeChat) viewModel.bindWXUser(it.code)
        }
        viewModel.unbindWXUserLiveData.observe(this) {
            showMessage("解绑成功")
            // The reload clears the bound state shown in the bind row and the open row.
            viewModel.userInfo()
        }

        viewModel.switchUTypeLiveData.observe(this) {
            // The reload brings the new utype, so the userLiveData observer sees a changed role
            // and posts SwitchRoles.
            viewModel.userInfo()
        }
        // the new username is shown when the rename screen closes
        LiveDataBus.toObserve(ResumeModifyEvent::class.java).observe(this) { viewModel.userInfo() }
    }
}
