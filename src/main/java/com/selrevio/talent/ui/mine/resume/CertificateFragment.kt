/*
 * Edits one certificate entry on a resume: a name and an acquisition year and month chosen from a
 * two-column picker, which it submits through the resume view model shared with the activity. The
 * fragment-scoped sort view model supplies the picker's time data. initData requests that time
 * data and the certificate group. initObserver loads the time lists into the picker, fills the
 * form when a certificate arrives, and re-enables the confirm button on refresh. Picking a time or
 * editing the name sets viewModel.isUpdate, and submit validates the form before sending pid,
 * name, year, month and id.
 */
package com.selrevio.talent.ui.mine.resume

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.CertificateInfo
import com.selrevio.talent.vm.ResumeViewModel
import com.selrevio.talent.vm.SortViewModel
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.fragment_resume_certificate.*
import razerdp.util.KeyboardUtils

/**
 * 证书
 */
class CertificateFragment : ViewModelFragment<ResumeViewModel>(R.layout.fragment_resume_certificate) {

    /**
     * Set by the picker or by fillUI; submit sends nothing until both are non-empty.
     */
    private var startyear: String? = null
    private var startmonth: String? = null

    /**
     * Obtained from the activity, so id, isUpdate and the loaded resume and certificate are shared
     * with the host activity.
     */
    override val viewModel: ResumeViewModel by activityViewModels()
    private val sortViewModel: SortViewModel by viewModels()


    /**
     * Lazy, and it calls requireContext, so the picker can only be created once the fragment is
     * attached.
     */
    private val startOption: OptionsPickerView<Any> by lazy {
        OptionsPickerBuilder(requireContext(), object : OnOptionsSelectListener {
            override fun onOptionsSelect(
                options1: Int,
                options2: Int,
                options3: Int,
                v: View?
            ) {
                // options1 selects a year entry and options2 a month within it. For example, 0 and
                // 2 give the first year and its third month, shown as "year.month". If the time
                // data is null, the selection is ignored.
                sortViewModel.timeLiveData.value?.let {
                    startyear = it[options1].year
                    startmonth = it[options1].month[options2]
                    tvTime.text = it[options1].year + "." + it[options1].month[options2]

                    viewModel.isUpdate = true
                }
            }

        })
            .setTitleText(getString(R.string.get_time))
            .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            .setCancelColor(ContextCompat.getColor(requireContext(), R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(requireContext(), R.color.R23))
            .build()
    }

    override fun initUI(savedInstanceState: Bundle?) {

        tvConfirm.setOnClickListener { submit() }
        setOnClick()

        setForbid()
        // A new certificate (no id) is never filled, so its name is watched from the start.
        if (viewModel.id.isNullOrEmpty()) changesMonitor()
    }

    //屏蔽emoji并限制长度
    private fun setForbid(){
        etName.filters = arrayOf(ForbidEditText.EmojiInputFilter(),InputFilter.LengthFilter(100))
    }

    /**
     * 点击获得时间：隐藏键盘，显示时间选择器，数据未加载时重新加载
     */

    private fun setOnClick() {

        frameTime.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            // If the time list has not loaded yet, a reload is requested instead and the user must
            // tap again.
            if (sortViewModel.timeLiveData.value != null) {
                startOption.show()
            } else {
                toast(R.string.load_data)
                sortViewModel.getWorkTime()
            }
        }
    }


    override fun initData() {
        sortViewModel.getWorkTime()
        viewModel.getGroupData(ConstantType.SortResume.resumeCredent)
    }

    private fun changesMonitor() {
        /*监听输入的内容*/
        etName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                viewModel.isUpdate = true
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
    }

    private fun submit() {

        val pid: String? = viewModel.resumeLiveData.value?.id
        // Empty when no certificate is loaded; it is still sent under "id".
        val cid: String = viewModel.credentLiveData.value?.id ?: ""


        if (pid.isNullOrEmpty()) {
            toast("简历获取失败,请刷新页面")
        } else {
            val name = etName.text.toString().trim()

            // The length check alone covers empty input. After trimming, " A " is rejected and
            // "AB" passes.
            if (name.isEmpty() || name.length < 2) {
                toast("请输入证书名称（至少2位）")
            } else if (startyear.isNullOrEmpty() || startmonth.isNullOrEmpty()) {
                toast("请选择获得时间")
            } else {

                val map = hashMapOf<String, Any?>(
                    "pid" to pid,
                    "name" to name,
                    "year" to startyear,
                    "month" to startmonth,
                    "id" to cid
                )
                // Blocks repeated submits. Only an emission from refreshLiveData enables the
                // button again.
                tvConfirm.isEnabled = false
                viewModel.editCertificate(map, 5)
            }


        }
    }

    override fun initObserver() {
        sortViewModel.timeUILiveData.observe(this) {
            // The select listener indexes timeLiveData with the chosen positions, so these lists
            // must match it in order.
            startOption.setPicker(it.firstUIList, it.secondUIList)
        }

        viewModel.credentLiveData.observe(this) {
            fillUI(it)
        }

        viewModel.refreshLiveData.observe(this) {
            tvConfirm.isEnabled = true
        }
    }

    /**
     * Copies the stored year and month so a saved entry can be resubmitted without picking the
     * time again, and changes the button label to save.
     */
    fun fillUI(it: CertificateInfo) {
        etName.setText(it.name)

        // For example, year "2020" and month "05" display as "2020.05".
        tvTime.text = it.year + "." + it.month
        startyear = it.year
        startmonth = it.month
        tvConfirm.text =getString(R.string.save)

        // For a saved certificate the text watcher is attached only after it is filled in, so
        // setting the name here does not mark the resume as changed; each further fill adds
        // another watcher.
        changesMonitor()
    }

}
