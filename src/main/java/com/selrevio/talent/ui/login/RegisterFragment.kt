/*
 * Drives a registration screen where three text fields decide whether the confirm button is
 * enabled, a tab row picks the account type, and an agreement toggle must be selected before
 * registering. Clicks call LoginViewModel's sendCode, register and imageValidCode, and
 * initObserver handles the results through its LiveData. Those results start a resend countdown,
 * open MainActivity plus a follow-up activity, or show a decoded image check. Once the image check
 * arrives, its row becomes visible and sendCode starts requiring its input. An ImageValidCodeEvent
 * on LiveDataBus also asks for a new image.
 */
package com.selrevio.talent.ui.login

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.tabs.TabLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.common.config.ConstantType
import com.selrevio.common.event.ImageValidCodeEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.countdownCode
import com.selrevio.common.extension.toast
import com.selrevio.common.kit.span.ClickMovementMethod
import com.selrevio.common.kit.span.CustomClickSpan
import com.selrevio.talent.R
import com.selrevio.talent.ui.complement.ApproveActivity
import com.selrevio.talent.ui.complement.PostSeekActivity
import com.selrevio.talent.ui.main.MainActivity
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.vm.LoginViewModel
import kotlinx.android.synthetic.main.fragment_register.*

/**
 * 注册
 */
class RegisterFragment : ViewModelFragment<LoginViewModel>(R.layout.fragment_register) {

    private val navController by lazy { findNavController() }

    override val viewModel: LoginViewModel by viewModels()

    // Prefix split off the server's image content; everything after it is treated as Base64 image
    // data for decodeImage.
    private var base64Start: String = "data:image/png;base64,"

    override fun initUI(savedInstanceState: Bundle?) {
        // Starts disabled and dimmed; only changeButton, run from the text listeners below, turns
        // it back on.
        tvConfirm.isEnabled = false
        tvConfirm.alpha = 0.6f
        tvLogin.setOnClickListener { navController.popBackStack() }
        tvConfirm.setOnClickListener { register() }
        tvCaptcha.setOnClickListener { sendCode() }
        ivDelete.setOnClickListener { etMobile.setText("") }
        // The agreement state lives only in this selected flag, which register checks before
        // submitting.
        ivAgree.setOnClickListener { ivAgree.isSelected = !ivAgree.isSelected }
        //手机
        etMobile.addTextChangedListener(
            afterTextChanged = { editable ->
                ivDelete.visibility = if (editable.isNullOrEmpty()) View.GONE else View.VISIBLE
                changeButton()
            }
        )

        //验证码
        etCaptcha.addTextChangedListener(
            afterTextChanged = {
                changeButton()
            }
        )

        //密码
        etPassword.addTextChangedListener(
            afterTextChanged = {
                changeButton()
            }
        )

        //换图片
        ivVerifyFigure.setOnClickListener {
            viewModel.imageValidCode()
        }

        //密码的眼睛
        ivEye.setOnClickListener {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                etPassword.inputType = TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                etPassword.inputType = TYPE_TEXT_VARIATION_PASSWORD or TYPE_CLASS_TEXT
            }
            // Changing inputType moves the cursor, so it is put back at the end of the current
            // text.
            etPassword.setSelection(etPassword.text.length)
        }
        initTabLayout()
        with(tvLoginAgree) {
            movementMethod = ClickMovementMethod.getInstance()
            val builder = SpannableStringBuilder()
            builder.append(getString(R.string.privacy_agree))
            val clickSpan = CustomClickSpan({
                WebViewActivity.load(requireContext(), "https://www.jobs-portal.example/mobile/index/members_conceal.html")
            }, color = R.color.R23)
            // The click span covers only the appended policy text: with a 10-char agreement prefix
            // and a 6-char policy label, the span is [10, 16).
            val startIndex = builder.length
            builder.append(getString(R.string.privacy_policy))
            builder.setSpan(clickSpan, startIndex, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text = SpannedString(builder)
        }

    }

    // Lengths are checked on the raw text, not trimmed, so spaces count. For example, an 11-char
    // mobile, a 4-char code and a 6-char password enable the button, while a 5-char password keeps
    // it dimmed.
    private fun changeButton() {
        if (etMobile.text.length == 11 && etCaptcha.text.length == 4 && etPassword.text.length > 5) {
            tvConfirm.isEnabled = true
            tvConfirm.alpha = 1f
        } else {
            tvConfirm.isEnabled = false
            tvConfirm.alpha = 0.6f
        }
    }

    /**
     * 顶部选择
     */
    private fun initTabLayout() {
        val pages = tabLayout.resources.getStringArray(R.array.register_page)
        for (i in pages.indices) {
            val textView: TextView = TextView(requireContext())
            // The listener is added only after every tab exists, so the first tab, which TabLayout
            // selects on adding, gets its large size here; afterwards the listener swaps the sizes
            // between 25 and 17.
            textView.textSize = if (i == 0) 25f else 17f
            textView.isSingleLine = true
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.B28))
            textView.paint.isFakeBoldText = true
            textView.gravity = Gravity.CENTER
            textView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            textView.text = pages[i]
            tabLayout.addTab(tabLayout.newTab().setCustomView(textView))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.textSize = 17f
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.textSize = 25f
            }

        })
    }


    private fun sendCode() {
        val mobile = etMobile.text.toString().trim()
        val verifyCode = etVerify.text.toString()
        // The image-check input is required only after the image observer has shown clVerify;
        // before that, an empty verifyCode is passed through.
        if (clVerify.visibility == View.VISIBLE && verifyCode.isEmpty()) {
            toast(etVerify.hint.toString())
            return
        }
        if (mobile.isEmpty()) {
            toast(etMobile.hint.toString())
            return
        }
        viewModel.sendCode(mobile, ConstantType.CodeType.codeRegister, verifyCode)
    }

    /**
     * 注册
     */
    private fun register() {
        val mobile = etMobile.text.toString().trim()
        if (mobile.isEmpty()) {
            toast(etMobile.hint.toString())
            return
        }
        val verifyCode = etCaptcha.text.toString().trim()
        if (verifyCode.isEmpty()) {
            toast(etCaptcha.hint.toString())
            return
        }
        val password = etPassword.text.toString().trim()
        if (password.isEmpty()) {
            toast(etPassword.hint.toString())
            return
        }

        // Checked after the field checks, so a missing field's hint is shown before the agreement
        // prompt.
        if (!ivAgree.isSelected) {
            toast(getString(R.string.privacy_agree) + getString(R.string.privacy_policy))
            return
        }

        // Tab position 0 sends type "2" and any other tab sends "1".
        val type = if (tabLayout.selectedTabPosition == 0) "2" else "1"
        viewModel.register(mobile,verifyCode,password,type)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.captchaLiveData.observe(this, {
            toast("发送成功")
            // Any emission counts as success here; tvCaptcha then runs countdownCode with 60.
            tvCaptcha.countdownCode(60)
        })


        viewModel.registerLiveData.observe(this, {
            toast("注册成功")
            // MainActivity always starts first. A second activity is then opened from
            // Constant.userType: PostSeekActivity for "2", ApproveActivity for any other non-null
            // value, and nothing more for null.
            MainActivity.startActivity(requireContext())
            when(Constant.userType){
                null -> {}
                "2"-> PostSeekActivity.startActivity(requireContext(),1)
                else-> ApproveActivity.startActivity(requireContext(),1)
            }
        })

        // Any component posting ImageValidCodeEvent makes this fragment fetch a fresh image check.
        LiveDataBus.toObserve(ImageValidCodeEvent::class.java).observe(this, {
            viewModel.imageValidCode()
        })

        viewModel.imageValidCodeLiveData.observe(this, Observer {
            clVerify.visibility = View.VISIBLE
            // Uses the text after base64Start; when decodeImage returns null, the image view is
            // cleared while clVerify stays visible.
            ivVerifyFigure.setImageBitmap(decodeImage(it.content.toString().split(base64Start)[1]))
        })
    }

    // Turns the Base64 text into bytes, then into a bitmap. BitmapFactory returns null for bytes
    // it cannot read as an image, and an Error thrown while decoding, such as running out of
    // memory, also yields null.
    private fun decodeImage(
        base64: String
    ): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // Malformed input makes Base64.decode throw
            // IllegalArgumentException, which is an Exception and not an Error, so the catch below
            // does not handle it.
            val bytes: ByteArray = Base64.decode(base64, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Error) {
            bitmap = null
        }
        return bitmap
    }

}
