/*
 * Lets the user replace their mobile number. It shows the current number masked, and it enables
 * the confirm button only once the new number and the SMS code are long enough. LoginViewModel
 * requests the SMS code, and an image captcha may be required first. MineViewModel submits the new
 * number. Observers feed results back to the screen: a sent code starts a 60-second countdown, a
 * captcha image reveals the captcha row, and a successful change resets the session and opens the
 * login screen.
 */
package com.selrevio.talent.ui.setting

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.selrevio.talent.entity.login.ImageValidCode
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.vm.LoginViewModel
import com.selrevio.talent.vm.MineViewModel
import com.tencent.mmkv.MMKV

class ModifyMobileActivity :
    ViewModelActivity<MineViewModel>(R.layout.activity_modify_mobile) {

    /**
     * Prefix removed from the captcha content before Base64 decoding. The image observer takes the
     * text after it via split(...)[1], so the content must contain this prefix.
     */
    private var base64Start: String = "data:image/png;base64,"
    /**
     * Two view models share this screen: LoginViewModel supplies SMS codes and captcha images, and
     * MineViewModel performs the number change.
     */
    private val loginViewModel: LoginViewModel by viewModels()
    override val viewModel : MineViewModel by viewModels()

    companion object {
        /**
         * 启动Activity
         */
        fun startActivity(context: Context, mobile: String) {
            val intent = Intent(context, ModifyMobileActivity::class.java)
                .singleTop()
                .apply {
                    // The current number travels under EXTRA_KEY and is read back in initUI for
                    // the masked display.
                    putExtra(Constant.EXTRA_KEY, mobile)
                }
            context.startActivity(intent)
        }
    }

    override fun initData() {
    }

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)

        // A missing extra becomes an empty string before masking.
        findViewById<TextView>(R.id.tvMobile).text =
            MobileUtils.mobileReplaceStar(intent.getStringExtra(Constant.EXTRA_KEY) ?: "")

        // Both the mobile field and the code field re-run changeButton after every edit, so the
        // confirm button tracks both lengths.
        findViewById<EditText>(R.id.etMobile).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, cnt: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                //更改按钮的状态
                changeButton()
            }
        })
        // Focus on each field toggles the selected state of its wrapping layout, so the container
        // can reflect focus.
        findViewById<EditText>(R.id.etMobile)
            .setOnFocusChangeListener { v, hasFocus -> findViewById<ConstraintLayout>(R.id.clMoblie).isSelected = hasFocus }
        findViewById<EditText>(R.id.etCode)
            .setOnFocusChangeListener { v, hasFocus -> findViewById<ConstraintLayout>(R.id.clCode).isSelected = hasFocus }
        findViewById<EditText>(R.id.etVerify)
            .setOnFocusChangeListener { v, hasFocus -> findViewById<ConstraintLayout>(R.id.clVerify).isSelected = hasFocus }
        findViewById<EditText>(R.id.etCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, cnt: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                //更改按钮的状态
                changeButton()
            }
        })
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // Sends the raw field text, whereas sendCode trims the mobile number first.
            viewModel.editMobile(findViewById<EditText>(R.id.etMobile).text.toString(),findViewById<EditText>(R.id.etCode).text.toString())
        }
        findViewById<TextView>(R.id.tvCaptcha).setOnClickListener {
            sendCode()
        }
        findViewById<ImageView>(R.id.ivVerifyFigure).setOnClickListener {
            // Tapping the captcha image requests a fresh image, which arrives through
            // imageValidCodeLiveData.
            loginViewModel.imageValidCode()
        }
    }

    /**
     * 修改按钮状态
     */
    private fun changeButton() {
        // Enabled only when the mobile field has more than 10 characters and the code more than 3.
        // For example, an 11-digit number with a 4-digit code passes, while a 10-digit number
        // keeps the button disabled. Because this runs only after edits, the initial state comes
        // from the layout.
        if (findViewById<EditText>(R.id.etMobile).text.length > 10 && findViewById<EditText>(R.id.etCode).text.length > 3) {
            findViewById<TextView>(R.id.tvConfirm).isEnabled = true
            findViewById<TextView>(R.id.tvConfirm).alpha = 1f
        } else {
            findViewById<TextView>(R.id.tvConfirm).isEnabled = false
            findViewById<TextView>(R.id.tvConfirm).alpha = 0.6f
        }
    }

    private fun sendCode() {
        val mobile = findViewById<EditText>(R.id.etMobile).text.toString().trim()
        val verifyCode = findViewById<EditText>(R.id.etVerify).text.toString()
        // The captcha is demanded only once its row is visible, which happens after a captcha
        // image has been received. Before that, an empty verifyCode is sent.
        if (findViewById<ConstraintLayout>(R.id.clVerify).visibility == View.VISIBLE && verifyCode.isEmpty()) {
            // The field's hint text doubles as the prompt toast.
            toast(findViewById<EditText>(R.id.etVerify).hint.toString())
            return
        }
        if (mobile.isEmpty()) {
            toast(findViewById<EditText>(R.id.etMobile).hint.toString())
            return
        }
        loginViewModel.sendCode(mobile, ConstantType.CodeType.codeVerify, verifyCode)
    }

    override fun initObserver() {
        super.initObserver()
        loginViewModel.captchaLiveData.observe(this@ModifyMobileActivity) {
            toast("发送成功")
            // Blocks re-sending for 60 seconds by running a countdown on the send button.
            findViewById<TextView>(R.id.tvCaptcha).countdownCode(60L)
        }
        loginViewModel.messageLiveData.observe(this){
            if(!it.isNullOrBlank()){
                showMessage(it)
            }
        }
        viewModel.editMobileLiveData.observe(this){
            showMessage("手机号修改成功")
            // A successful change ends the session: the socket logs out, all MMKV data is cleared,
            // Constant.first is reset, and the login screen opens.
            JWebSocketService.getInstance().loginOut()
            MMKV.defaultMMKV()?.clearAll()
            Constant.first = true
            LoginActivity.startActivity(this@ModifyMobileActivity,true)
        }
        loginViewModel.imageValidCodeLiveData.observe(this@ModifyMobileActivity) { code: ImageValidCode ->
            findViewById<ConstraintLayout>(R.id.clVerify).visibility = View.VISIBLE;
            findViewById<ImageView>(R.id.ivVerifyFigure).setImageBitmap(
                decodeImage(code.content.toString()
                    .split(base64Start)[1])
            )
        }
        // An app-wide ImageValidCodeEvent triggers the same captcha fetch as tapping the image.
        LiveDataBus.toObserve<ImageValidCodeEvent>().observe(this@ModifyMobileActivity) {
            loginViewModel.imageValidCode()
        }
    }

    /**
     * Returns the bitmap, or null when BitmapFactory cannot decode the bytes or an Error is thrown
     * during decoding.
     */
    private fun decodeImage(base64: String): Bitmap? {
        try {
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Error) {
        }
        return null
    }
}
