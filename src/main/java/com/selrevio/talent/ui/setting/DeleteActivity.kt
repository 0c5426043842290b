/*
 * Runs the account-cancellation screen, in which the user confirms with an SMS code sent to their
 * own number. initData loads the user through MineViewModel, and the user observer shows the
 * masked phone number. That loaded mobile number is what both sendCode and deleteAccount send, so
 * neither does anything until it arrives. When an image captcha comes back, the verify frame is
 * shown and its text becomes required for later code requests. Confirming opens a tips popup whose
 * callback submits the cancellation, and a successful result tears down the session and opens
 * login.
 */
package com.selrevio.talent.ui.setting

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import cn.jpush.android.api.JPushInterface

import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.config.ConstantType
import com.selrevio.common.event.ImageValidCodeEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.countdownCode
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.util.MobileUtils
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.talent.R
import com.selrevio.talent.entity.login.UserInfo
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.vm.LoginViewModel
import com.selrevio.talent.vm.MineViewModel
import com.tencent.mmkv.MMKV

/**
 * 注销账号
 */
class DeleteActivity : ViewModelActivity<LoginViewModel>(R.layout.activity_delete) {
    /**
     * Handles the code request, the image captcha and the cancellation request, while
     * MineViewModel supplies the user's mobile number.
     */
    override val viewModel: LoginViewModel by viewModels()
    private val mineViewModel: MineViewModel by viewModels()

    /**
     * Set from the launch extra in initObserver and sent as an empty string when absent.
     */
    private var cancelType: String? = null
    /**
     * The captcha content is split on this prefix, and only the text after it is Base64-decoded.
     */
    private var base64Start: String = "data:image/png;base64,"

    /**
     * Built on the first confirm tap, and its confirm callback runs deleteAccount.
     */
    private val deleteTips by lazy {
        TipsPopupWindow(this) {
            deleteAccount()
        }
    }

    companion object {
        fun startActivity(context: Context, cancelType: String) {
            val intent = Intent(context, DeleteActivity::class.java).singleTop()
            // Read back under the same key in initObserver.
            intent.putExtra("EXTRA_KEY", cancelType)
            context.startActivity(intent)
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        val tvConfirm = findViewById<TextView>(R.id.tvConfirm)
        tvConfirm.setOnClickListener {
            val etCaptcha = findViewById<EditText>(R.id.etCaptcha)
            when {
                // A blank code only shows the field's hint as a toast, and no popup opens.
                etCaptcha.text.toString().trim().isEmpty() -> {
                    toast(etCaptcha.hint.toString())
                }
                else -> deleteTips.setContent(getString(R.string.delete_tips), 0).showPopupWindow()
            }
        }
        val tvCaptcha = findViewById<TextView>(R.id.tvCaptcha)
        tvCaptcha.setOnClickListener {
            sendCode()
        }
    }

    private fun fillUI(item: UserInfo) {
        val tvPhone = findViewById<TextView>(R.id.tvPhone)
        tvPhone.text = item.mobile?.let { MobileUtils.mobileReplaceStar(it) }
    }

    override fun initData() {
        // The result reaches fillUI through the userLiveData observer.
        mineViewModel.userInfo()
    }

    /**
     * 注销
     */
    internal fun deleteAccount() {
        val etCaptcha = findViewById<EditText>(R.id.etCaptcha)
        val code = etCaptcha.text.toString().trim()
        // Checked again because the popup callback runs later than the click check.
        if (code.isEmpty()) {
            toast(etCaptcha.hint.toString())
            return
        }

        // If the user has not loaded or has no mobile number, nothing is sent and no message is
        // shown.
        mineViewModel.userLiveData.value?.mobile?.let { mobile ->
            val map = hashMapOf<String, String>()
            map["cancel_type"] = cancelType ?: ""
            map["phone"] = mobile
            map["code"] = code
            viewModel.deleteAccount(map)
        }
    }

    /**
     * 发送验证码
     */
    private fun sendCode() {
        mineViewModel.userLiveData.value?.mobile?.let { mobile ->
            val etVerify = findViewById<EditText>(R.id.etVerify)
            val verify = etVerify.text.toString()
            val frameVerify = findViewById<ConstraintLayout>(R.id.frameVerify)
            // The image-code text is required only once the verify frame is visible, which happens
            // after an image captcha arrives.
            if (frameVerify.visibility == View.VISIBLE && verify.isEmpty()) {
                toast(etVerify.hint.toString())
                return@let
            }
            // verify may be empty while the frame is hidden.
            viewModel.sendCode(mobile, ConstantType.CodeType.cancelAccount, verify)
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Read here, before any observer or popup can call deleteAccount.
        cancelType = intent.getStringExtra("EXTRA_KEY")
        viewModel.captchaLiveData.observe(this) {
            toast("发送成功")
            val tvCaptcha = findViewById<TextView>(R.id.tvCaptcha)
            // Starts a 60-second countdown on the send button.
            tvCaptcha.countdownCode(60)
        }
        mineViewModel.messageLiveData.observe(this) {
            if (!it.isNullOrBlank()) {
                showMessage(it)
            }
        }
        mineViewModel.userLiveData.observe(this) {
            fillUI(it)
        }
        // An ImageValidCodeEvent on the bus triggers a request for a fresh image captcha.
        LiveDataBus.toObserve(ImageValidCodeEvent::class.java).observe(this) {
            viewModel.imageValidCode()
        }
        viewModel.imageValidCodeLiveData.observe(this) {
            val frameVerify = findViewById<ConstraintLayout>(R.id.frameVerify)
            frameVerify.visibility = View.VISIBLE
            val ivVerifyFigure = findViewById<ImageView>(R.id.ivVerifyFigure)
            ivVerifyFigure.setImageBitmap(decodeImage(it.content.toString().split(base64Start)[1]))
        }
        // In order, this closes the websocket session, removes the push alias, wipes the default
        // MMKV store, sets Constant.first and then opens login.
        viewModel.deleteLiveData.observe(this) {
            toast("注销成功")
            //退出ws
            JWebSocketService.getInstance().loginOut()
            JPushInterface.deleteAlias(this, 1000)
            //清空本地数据
            MMKV.defaultMMKV().clearAll()
            Constant.first = true
            LoginActivity.startActivity(this, true)
        }
    }

    /**
     * 资源转图片
     */
    private fun decodeImage(base64: String): Bitmap? {
        // Stays null if BitmapFactory cannot decode the bytes or an Error is thrown.
        var bitmap: Bitmap? = null
        try {
            val bytes: ByteArray = Base64.decode(base64, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Error) {
        }
        return bitmap
    }
}
