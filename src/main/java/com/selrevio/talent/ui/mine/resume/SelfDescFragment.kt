/*
 * Edits the free-text self-description of the resume held in the activity-scoped ResumeViewModel
 * and submits it. The editor is prefilled from the current resume, limited to 5000 characters
 * without emoji, and shows a live character count. An edit counts as an update only when the text
 * length differs from the length last received from the view model, which the observer records
 * before it rewrites the text. Submitting disables the button until refreshLiveData emits.
 */
package com.selrevio.talent.ui.mine.resume

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.vm.ResumeViewModel

class SelfDescFragment : ViewModelFragment<ResumeViewModel>(R.layout.fragment_self_desc) {
    private var descLength = 0
    override val viewModel: ResumeViewModel by activityViewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            submit()
        }
        requireView().findViewById<EditText>(R.id.etDesc).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only the length is compared, so an edit that keeps the same length, such as
            // replacing one character with another, leaves isUpdate unchanged.
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(R.id.tvCount).text =
                    "${s?.length}/5000"
                if (descLength != s?.length) {
                    viewModel.isUpdate = true
                }
            }

        })

        viewModel.resumeLiveData.value?.specialty?.apply {
            if (isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.etDesc).setText(this)
                requireView().findViewById<EditText>(R.id.etDesc).setSelection(this.length)
            }
        }
        // Inside ResumeModifyActivity the button reads as save; elsewhere the layout's own label
        // stays.
        if (requireActivity() is ResumeModifyActivity) {
            requireView().findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.save)
        }
        setForbid()
    }

    /**
     * These filters apply to input after this point; the prefill above is set before they exist.
     * The 5000 cap matches the counter's denominator.
     */
    private fun setForbid() {
        requireView().findViewById<EditText>(R.id.etDesc).apply {
            filters = arrayOf(
                ForbidEditText.EmojiInputFilter(),
                InputFilter.LengthFilter(5000)
            )
        }
    }

    private fun submit() {
        val id = viewModel.resumeLiveData.value?.id
        val specialty = requireView().findViewById<EditText>(R.id.etDesc).text.toString()
        // Blank input is rejected by showing the field's hint as the toast message.
        if (specialty.isEmpty()) {
            toast(requireView().findViewById<EditText>(R.id.etDesc).hint.toString())
            return
        }
        val map = hashMapOf<String, String?>(
            "pid" to id,
            "specialty" to specialty
        )
        requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = false
        viewModel.editSpecialty(map, STEP_EXPERIENCE)
    }

    override fun initObserver() {
        super.initObserver()
        // descLength is set before setText on purpose: setText fires afterTextChanged, which then
        // sees equal lengths and leaves isUpdate false.
        viewModel.resumeLiveData.observe(this) { resumeInfo ->
            descLength = resumeInfo.specialty?.length ?: 0
            viewModel.isUpdate = false
            requireView().findViewById<EditText>(R.id.etDesc).setText(resumeInfo.specialty)
        }
        // Re-enables the button disabled in submit; it stays disabled until this LiveData emits.
        viewModel.refreshLiveData.observe(this) {
            requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = true
        }
    }

}
