/*
 * Runs a login screen where the user signs in with a phone number and a code sent to that phone,
 * backed by a LoginViewModel scoped to the host activity. Text listeners enable the confirm
 * button, `sendCode` and `login` check the fields before calling the view model, and observers
 * react to its LiveData. A successful code send starts a 60-second countdown on the send button.
 * An image-code result shows the image-verify section with the decoded picture, and after that an
 * image code must be entered before a phone code can be sent.
 */
package com.selrevio.talent.ui.login

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.ConstantType
import com.selrevio.common.event.ImageValidCodeEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.countdownCode
import com.selrevio.common.extension.toast
import com.selrevio.talent.R
import com.selrevio.talent.vm.LoginViewModel
import kotlinx.android.synthetic.main.fragment_login_captcha.*

class LoginCaptchaFragment : ViewModelFragment<LoginViewModel>(R.layout.fragment_login_captcha) {

    private val navController by lazy {
        findNavController()
    }
    // Data-URI prefix that is cut off the image content before the rest is Base64-decoded.
    private var base64Start: String = "data:image/png;base64,"
    // Taken from the activity, so any fragment of that activity using `activityViewModels` gets
    // the same instance and LiveData.
    override val viewModel: LoginViewModel by activityViewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        // Starts disabled and dimmed, the same state `changeButton` sets while both fields are
        // incomplete.
        tvConfirm.isEnabled = false
        tvConfirm.alpha = 0.6f
        titleBar.setRightClickListener { navController.popBackStack() }
        tvRegister.setOnClickListener {
            navController.navigate(R.id.registerFragment)
        }
        ivDelete.setOnClickListener { etMobile.setText("") }
        tvCaptcha.setOnClickListener { sendCode() }
        tvConfirm.setOnClickListener { login() }
        etMobile.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                changeButton()
                // The clear icon shows only while the number field has text.
                ivDelete.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        etCaptcha.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { changeButton() }
        })
        // Tapping the picture asks for a new image code.
        ivVerifyFigure.setOnClickListener {
            // 获取图片验证码
            viewModel.imageValidCode()
        }
    }

    private fun changeButton() {
        // Compares raw, untrimmed lengths, so the button enables only at exactly 11 and 4
        // characters. A 10-character number or a 5-character code keeps it disabled.
        if (etMobile.text.length==11 && etCaptcha.text.length==4) {
            tvConfirm.isEnabled = true
            tvConfirm.alpha = 1f
        } else {
            tvConfirm.isEnabled = false
            tvConfirm.alpha = 0.6f
        }
    }

    private fun sendCode() {
        val phone = etMobile.text.toString().trim()
        val verify = etVerify.text.toString()
        // The image code is required only while the verify section is visible. Otherwise the empty
        // value is still passed to `sendCode`.
        if (clVerify.isVisible && verify.isEmpty()) {
            toast(etVerify.hint.toString())
            return
        }
        if (phone.isEmpty()) {
            toast(etMobile.hint.toString())
            return
        }
        viewModel.sendCode(phone, ConstantType.CodeType.codeLogin, verify)
    }
    private fun login() {
        val phone = etMobile.text.toString().trim()
        if (phone.isEmpty()) {
            toast(etMobile.hint.toString())
            return
        }
        val captcha = etCaptcha.text.toString().trim()
        if (captcha.isEmpty()) {
            toast(etCaptcha.hint.toString())
            return
        }
        viewModel.login(phone,captcha, loginType = "2")
    }

    override fun initObserver() {
        // 发送验证码
        viewModel.captchaLiveData.observe(this) {
            toast("发送成功")
            tvCaptcha.countdownCode(60L)
        }
        // Any `ImageValidCodeEvent` posted on the bus makes this screen fetch a fresh image code.
        LiveDataBus.toObserve(ImageValidCodeEvent::class.java).observe(this) {
            // 获取图片验证码
            viewModel.imageValidCode()
        }
        viewModel.imageValidCodeLiveData.observe(this) {
            // 获取图片成功
            clVerify.isVisible = true
            // Keeps the text after the prefix. For example, "data:image/png;base64,ABC" yields
            // "ABC", which is then decoded.
            val bitmap = decodeImage(it.content.toString().split(base64Start)[1])
            ivVerifyFigure.setImageBitmap(bitmap)
        }
    }

    // Returns null if decoding throws an `Error`. Passing that null to `setImageBitmap` clears the
    // picture.
    private fun decodeImage(base64: String): Bitmap? {
        return try {
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Error) {
            null
        }
    }
}
