/*
 * Lets the user edit the company's short description and full introduction, then hands them to the
 * shared CompanyViewModel. initUI pre-fills both fields from the introduce data the host activity
 * already put into companyLiveData. It also keeps a live "n/6000" counter under the introduction.
 * submit trims the input and builds the parameter map for companyIntroduce. The save result is
 * handled by the activity's observer, not here.
 */
package com.selrevio.talent.ui.mine.company

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import androidx.fragment.app.activityViewModels
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.vm.CompanyViewModel
import kotlinx.android.synthetic.main.fragment_company_introduce.*

class CompanyIntroduceFragment : ViewModelFragment<CompanyViewModel>(R.layout.fragment_company_introduce) {
    // Scoped to the host activity, so this fragment reads the Company the activity stored and
    // shares the activity's observer of the save result.
    override val viewModel: CompanyViewModel by activityViewModels()

    override fun initData() {
    }

    override fun initUI(savedInstanceState: Bundle?) {
        tvConfirm.setOnClickListener { submit() }
        // When there is no introduce data, both fields stay empty and the counter keeps its layout
        // text until the first edit.
        viewModel.companyLiveData.value?.introduce?.let {
            etShort.setText(it.short_desc)
            etShort.setSelection(etShort.length())
            etIntroduce.setText(it.contents)
            etIntroduce.setSelection(etIntroduce.length())
            // Each cursor is moved to the end of its text. An introduction of 120 characters shows
            // "120/6000", and 6000 matches the length filter set in setForbid.
            tvCount.text = "${etIntroduce.text?.length}/6000"
        }
        etIntroduce.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                tvCount.text = "${editable?.length}/6000"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // The filters are installed after the pre-fill, so text loaded from the server is not
        // trimmed or stripped by them.
        setForbid()
    }

    /**
     * 设置表情文字不可输入
     */
    private fun setForbid() {
        etIntroduce.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(6000))
        etShort.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(400))
    }

    private fun submit() {
        val contents = etIntroduce.text.toString().trim()
        // A blank or whitespace-only introduction blocks the save, and the field's hint is shown
        // as the message.
        if (contents.isEmpty()) {
            toast(etIntroduce.hint.toString())
            return
        }
        val params = hashMapOf<String, String>()
        params["contents"] = contents
        val short = etShort.text.toString().trim()
        // A blank summary leaves short_desc out of the map entirely instead of sending an empty
        // string.
        if (short.isNotEmpty()) {
            params["short_desc"] = short
        }
        viewModel.companyIntroduce(params)
    }

    override fun initObserver() {
    }
}
