/*
 * Lets the user change their password and then sends them back to login. Two input fields control
 * whether the confirm button is enabled. A click sends both field values to
 * MineViewModel.savePassword. An observer on savePasswordLiveData reacts to each emitted result by
 * closing the socket session, wiping the default MMKV store, setting Constant.first and opening
 * LoginActivity.
 */
package com.selrevio.talent.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View.OnFocusChangeListener

import androidx.activity.viewModels

import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.singleTop
import com.selrevio.common.util.ForbidEditText
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.talent.R
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.vm.MineViewModel
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_modify_password.*

class ModifyPasswordActivity:
    ViewModelActivity<MineViewModel>(R.layout.activity_modify_password) {

    companion object {

        fun startActivity(context: Context) {
            val intent = Intent(context, ModifyPasswordActivity::class.java)
            context.startActivity(intent.singleTop())
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        // Both fields use the same kind of watcher, so after every edit to either field the
        // confirm button is re-evaluated from the current lengths of both.
        etPassword.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable) {
                changeButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        })

        etNewPsw.addTextChangedListener(object: TextWatcher {

            override fun afterTextChanged(editable: Editable) {
                changeButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        })

        // Each field copies its focus state into its container's selected state, so the container
        // can be styled while its field is focused.
        etPassword.onFocusChangeListener =
            OnFocusChangeListener { v, hasFocus -> clPassword.isSelected = hasFocus }

        etNewPsw.onFocusChangeListener =
            OnFocusChangeListener { v, hasFocus -> clNewPsw.isSelected = hasFocus }

        // The save request is sent only when the two fields hold identical text; any difference
        // shows a message instead and makes no call.
        tvConfirm.setOnClickListener {
            if (etPassword.text.toString() == etNewPsw.text.toString()) {
                viewModel.savePassword(etPassword.text.toString(), etNewPsw.text.toString())
            } else {
                showMessage("两次密码输入不一致")
            }
        }

        setForbid()
    }

    private fun setForbid() {
        // Emoji are filtered out and input is capped at 16 characters; together with changeButton,
        // the confirm button can only be enabled when each field holds 6 to 16 characters.
        etPassword.filters =
            arrayOf<InputFilter>(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(16))
        etNewPsw.filters =
            arrayOf<InputFilter>(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(16))
    }

    private fun changeButton() {
        // The threshold is "more than 5" on each field: lengths 6 and 8 enable the button at full
        // opacity, while 5 and 8 disable it and dim it to 0.6.
        if (etPassword.text.length>5 && etNewPsw.text.length>5) {
            tvConfirm.isEnabled = true
            tvConfirm.alpha = 1f
        } else {
            tvConfirm.isEnabled = false
            tvConfirm.alpha = 0.6f
        }
    }

    override fun initObserver() {
        super.initObserver()
        // The steps run in order: socket logout, then clearing all MMKV keys, then resetting
        // Constant.first, and only then navigating to LoginActivity.
        viewModel.savePasswordLiveData.observe(this) {
            showMessage("密码修改成功")
            JWebSocketService.getInstance().loginOut()
            MMKV.defaultMMKV().clearAll()
            Constant.first = true
            LoginActivity.startActivity(this@ModifyPasswordActivity, true)

        }
    }

    override val viewModel: MineViewModel by viewModels()
}
