/*
 * Shows a feedback form where the user picks a feedback type, enters contact details and feedback
 * text, and submits them through MineViewModel. The type list is loaded through SortViewModel when
 * the screen starts, and shown in a PickerPopupWindow whose selection callback stores the chosen
 * id in infotype. submit() validates the form, then sends a map to feedBack. When feedBackLiveData
 * emits, the screen opens a status page and closes.
 */
package com.selrevio.talent.ui.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.ui.setting.StatusPageActivity
import com.selrevio.talent.vm.MineViewModel
import com.selrevio.talent.vm.SortViewModel
import razerdp.util.KeyboardUtils

class FeedbackActivity :
    ViewModelActivity<MineViewModel>(R.layout.activity_feedback) {
    /**
     * Stays null until a type is picked in the popup, and submit() refuses to send while it is
     * null.
     */
    private var infotype: String? = null
    /**
     * Created on first tap; the callback routes the picked item to fillUI with the list type it
     * was shown for.
     */
    private val pickerPopupWindow: PickerPopupWindow by lazy {
        PickerPopupWindow(this) { type, item ->
            fillUI(type, item)
        }
    }
    private val mineViewModel: MineViewModel by viewModels()
    private val sortViewModel: SortViewModel by viewModels()

    override val viewModel: MineViewModel get() = mineViewModel

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        findViewById<ConstraintLayout>(R.id.frameOpinion).setOnClickListener {
            KeyboardUtils.close(this)
            // If the list has not loaded yet, the tap only shows a toast and requests the list
            // again, so the user must tap once more after it arrives.
            if (sortViewModel.feedbackLiveData.value != null) {
                pickerPopupWindow.setData(
                    ConstantType.Sort.QS_feedback_type,
                    sortViewModel.feedbackLiveData.value!!
                )
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_feedback_type)
            }
        }
        findViewById<TextView>(R.id.tvSubmitFeedback).setOnClickListener {
            submit()
        }
        findViewById<EditText>(R.id.etFeedback).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against the 1000 limit set in setForbid, for example
                // 12/1000.
                findViewById<TextView>(R.id.tvCount).text = "${s?.length}/1000"
            }

        })
        setForbid()
    }

    private fun setForbid() {
        val etOpinion = findViewById<EditText>(R.id.etFeedback)
        // Assigning the array replaces any filters already set on the field, keeping only the
        // emoji filter and the 1000-character cap.
        etOpinion.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(1000))
    }

    override fun initData() {
        super.initData()
        // Requests the type list up front so the first tap on the type row can usually open the
        // picker at once.
        sortViewModel.getSortList(ConstantType.Sort.QS_feedback_type)
    }

    private fun submit() {
        val contact =
            findViewById<EditText>(R.id.etContact).text.toString()
        val feedback =
            findViewById<EditText>(R.id.etFeedback).text.toString()
        // Checks run in order (type, contact, feedback), and only the first failure is shown.
        if (infotype == null) {
            showMessage("请选择意见类型")
            return
        }
        if (contact.isEmpty()) {
            showMessage("联系方式不能为空")
            return
        }
        // Feedback needs at least 2 characters, so "a" is rejected and "ab" passes.
        if (feedback.isEmpty()||feedback.length<2) {
            showMessage("请输入反馈内容（至少2位）")
            return
        }
        val map = HashMap<String, String>().apply {
            put("infotype", infotype!!)
            put("tel", contact)
            put("feedback", feedback)
        }
        viewModel.feedBack(map)
    }

    private fun fillUI(type: String, item: IPickerViewData) {
        // Only SortInfo items from the feedback-type list are handled; it stores the item's id for
        // submission and shows its value.
        if (item is SortInfo) {
            when (type) {
                ConstantType.Sort.QS_feedback_type -> {
                    infotype = item.id
                    findViewById<TextView>(R.id.tvOpinion).text = item.value
                }
            }
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Any value emitted is treated as success.
        mineViewModel.feedBackLiveData.observe(this, Observer {
            StatusPageActivity.startActivity(
                this,
                "1",
                "意见反馈",
                "反馈提交成功",
                "我们将尽快处理"
            )
            finish()
        })
    }
}
