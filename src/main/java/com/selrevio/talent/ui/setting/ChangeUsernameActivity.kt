/*
 * Lets the user replace their username. The current name arrives as an intent extra and is shown
 * as a label. The input field filters out emoji, is capped at 18 characters, and only enables the
 * confirm button once the text is longer than five characters. Confirming passes the text to
 * `MineViewModel.editUserName`. When `editNameLiveData` emits, `initObserver` shows a message,
 * posts `ResumeModifyEvent` on `LiveDataBus` and closes the screen.
 */
package com.selrevio.talent.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.ResumeModifyEvent
import com.selrevio.common.extension.loadCenterImage
import com.selrevio.common.extension.singleTop
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.vm.MineViewModel

class ChangeUsernameActivity : ViewModelActivity<MineViewModel>(R.layout.activity_change_usernamex) {

    override val viewModel by viewModels<MineViewModel>()

    companion object {
        fun startActivity(context: Context,name:String?){
            // The name is stored under "EXTRA_KEY", the same key `initUI` reads to fill
            // `tvUserName`.
            context.startActivity(Intent(context,ChangeUsernameActivity::class.java).singleTop().apply {
                putExtra("EXTRA_KEY",name)
            })
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        // The button starts disabled because the watcher only runs after the first edit.
        findViewById<TextView>(R.id.tvConfirm).isEnabled = false
        findViewById<EditText>(R.id.etName).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The image is reloaded on every edit, whatever the length.
                findViewById<ImageView>(R.id.ivUser).loadCenterImage(R.mipmap.select_name)
                // confirm is only enabled once the new name is longer than 5 characters
                if (s.toString().length > 5) {
                    findViewById<TextView>(R.id.tvConfirm).isEnabled = true
                    findViewById<TextView>(R.id.tvConfirm).alpha = 1f
                } else {
                    findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                    findViewById<TextView>(R.id.tvConfirm).alpha = 0.6f
                }
            }

        })

        findViewById<EditText>(R.id.etName).onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // The container's selected state follows the field's focus, so it changes when
                // focus enters or leaves.
                findViewById<ConstraintLayout>(R.id.clUserName).isSelected = hasFocus
            }

        }
        findViewById<TextView>(R.id.tvUserName).text = intent.getStringExtra("EXTRA_KEY")

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener{
            if (findViewById<EditText>(R.id.etName).text.isNotEmpty()){
                // The raw text is sent without trimming, so spaces count toward the length rule.
                viewModel.editUserName(findViewById<EditText>(R.id.etName).text.toString())
            }else{
                showMessage("请输入新用户名")
            }
        }
        setForbid()
    }

    private fun setForbid(){
        // Assigning `filters` replaces any filters already on the field.
        findViewById<EditText>(R.id.etName).filters = arrayOf(ForbidEditText.EmojiInputFilter(),
            InputFilter.LengthFilter(18))
    }

    override fun initObserver() {
        super.initObserver()
        // The observer is bound to this activity's lifecycle. Only the emission matters here; its
        // value is never read.
        viewModel.editNameLiveData.observe(this, Observer {
            showMessage("修改成功")
            LiveDataBus.post(ResumeModifyEvent())
            finish()
        })
    }
}
