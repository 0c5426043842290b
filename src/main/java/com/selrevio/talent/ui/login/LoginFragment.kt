/*
 * A login screen that enables its confirm button only once the typed fields have plausible
 * lengths, and then passes the credentials to a view model. initUI wires every listener. Both text
 * watchers call enableButton, and the confirm tap runs login, which checks for empty values and
 * calls viewModel.login. The view model is scoped to the host activity, so other fragments in that
 * activity that use activityViewModels get the same instance. The title bar's right button and the
 * register text navigate to the captcha and register destinations.
 */
package com.selrevio.talent.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.toast
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.vm.LoginViewModel

/**
 * 登录
 */
class LoginFragment : ViewModelFragment<LoginViewModel>(R.layout.fragment_login) {

    /**
     * Lazy, so the nav controller is first looked up on the first tap, when the view is already
     * attached.
     */
    private val navController by lazy { findNavController() }
    override val viewModel: LoginViewModel by activityViewModels()

    override fun initUI(savedInstanceState: Bundle?) {

        // Both fields start empty, so the button stays disabled until enableButton sees valid
        // lengths.
        requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = false

        requireView().findViewById<TitleBar>(R.id.titleBar).setRightClickListener { navController.navigate(R.id.captchaFragment) }

        requireView().findViewById<TextView>(R.id.tvRegister).setOnClickListener { navController.navigate(R.id.registerFragment) }
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener { login() }
        requireView().findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etMobile).setText("")
        }

        requireView().findViewById<EditText>(R.id.etMobile).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                enableButton()

                // The clear icon is shown only while the mobile field holds at least one
                // character.
                requireView().findViewById<ImageView>(R.id.ivDelete).visibility =
                    if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<EditText>(R.id.etPassword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { enableButton() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<ImageView>(R.id.ivEye).setOnClickListener {
            // A selected eye means plain-text display. Each tap flips it and swaps the password
            // input type to match.
            it.isSelected = !it.isSelected
            if (it.isSelected)
                requireView().findViewById<EditText>(R.id.etPassword).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            else
                requireView().findViewById<EditText>(R.id.etPassword).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Setting inputType can move the cursor, so it is placed back after the last
            // character.
            requireView().findViewById<EditText>(R.id.etPassword)
                .setSelection(requireView().findViewById<EditText>(R.id.etPassword).text.length)
        }


    }

    override fun initObserver() {
    }

    /**
     * 按钮是否可用
     */
    private fun enableButton() {
        // The raw, untrimmed length is counted. For example, an 11-character mobile with "abcd"
        // (4) enables the button, while "abc" (3) keeps it disabled and dimmed to 0.6.
        if (requireView().findViewById<EditText>(R.id.etMobile).text.length == 11 &&
            requireView().findViewById<EditText>(R.id.etPassword).text.length > 3
        ) {
            requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = true
            requireView().findViewById<TextView>(R.id.tvConfirm).alpha = 1f
        } else {
            requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = false
            requireView().findViewById<TextView>(R.id.tvConfirm).alpha = 0.6f
        }
    }

    /**
     * 登录
     */
    private fun login() {

        // Trimming makes whitespace-only input count as empty, and the field's hint is reused as
        // the toast message.
        val account = requireView().findViewById<EditText>(R.id.etMobile).text.toString().trim()

        if (account.isEmpty()) return toast(requireView().findViewById<EditText>(R.id.etMobile).hint.toString())

        val password = requireView().findViewById<EditText>(R.id.etPassword).text.toString().trim()

        if (password.isEmpty()) return toast(requireView().findViewById<EditText>(R.id.etPassword).hint.toString())

        // the second parameter keeps its default value
        viewModel.login(account, password = password, loginType = "1")
    }

}
