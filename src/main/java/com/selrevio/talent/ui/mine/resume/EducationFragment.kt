/*
 * Edits one education entry of a resume. Two cascading year/month pickers and a popup list fill
 * the start, end and education fields, and two text fields take school and speciality. submit()
 * checks these values and sends them as a map to ResumeViewModel.editEducation. Picker choices and
 * loaded values live in the fragment's private fields rather than being read back from the views,
 * so those fields must be set before submit() runs. initData() requests the option lists and the
 * stored entry. The observers then load the pickers and, when the entry arrives, fill the form and
 * start watching edits that set viewModel.isUpdate.
 */
package com.selrevio.talent.ui.mine.resume

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.EducationInfo
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.vm.ResumeViewModel
import com.selrevio.talent.vm.SortViewModel
import razerdp.util.KeyboardUtils

class EducationFragment : ViewModelFragment<ResumeViewModel>(R.layout.fragment_resume_education) {
    /**
     * The ResumeViewModel is activity-scoped, so isUpdate, resumeLiveData and educationLiveData
     * are shared with the host activity. SortViewModel is scoped to this fragment only.
     */
    override val viewModel: ResumeViewModel by activityViewModels()
    private val sortViewModel: SortViewModel by viewModels()

    /**
     * These hold the chosen or loaded year and month strings. submit() reads them, not the
     * TextView texts, so every path that changes a time label must also set them.
     */
    private var startyear: String? = null
    private var endyear: String? = null
    private var startmonth: String? = null
    private var endmonth: String? = null
    /**
     * Holds the SortInfo id of the chosen education level, not its displayed label. submit()
     * refuses to send while it is null or empty.
     */
    private var educationId: String? = null


    /**
     * Built lazily so requireContext() runs only after attach. Its options come from the
     * timeUILiveData observer, but a selection indexes timeLiveData, so both lists must keep the
     * same order. Example: options1 = 2 and option2 = 5 take the third year entry and its sixth
     * month, and the label shows "year.month".
     */
    private val startOption: OptionsPickerView<Any> by lazy {
        OptionsPickerBuilder(requireContext(),
            OnOptionsSelectListener { options1, option2, _, _ ->
                val info = sortViewModel.timeLiveData.value?.get(options1) ?: return@OnOptionsSelectListener
                startyear = info.year
                startmonth = info.month[option2]
                requireView().findViewById<TextView>(R.id.tvStartTime).text = "${info.year}.${info.month[option2]}"
                viewModel.isUpdate = true
            })
            .setTitleText(getString(R.string.start_hint))
            .setTitleBgColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            ) // 标题背景颜色
            .setCancelColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.BCB
                )
            ) // 取消按钮文字颜色
            .setSubmitColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.R23
                )
            ) // 确定按钮文字颜色
            .build<Any>()
    }

    /**
     * Works like startOption, but its year list can contain the "至今" entry, which means the period
     * has no end date.
     */
    private val endOption: OptionsPickerView<Any> by lazy {
        OptionsPickerBuilder(requireContext(),
            OnOptionsSelectListener { options1, option2, _, _ ->
                val info = sortViewModel.endTimeLiveData.value?.get(options1) ?: return@OnOptionsSelectListener
                endyear = info.year
                endmonth = info.month[option2]
                // For "至今" only that label is shown, and submit() sends todate = "1" instead of
                // endyear and endmonth.
                if (endyear != "至今") {
                    endmonth = info.month[option2]
                    requireView().findViewById<TextView>(R.id.tvEndTime).text = "${info.year}.${info.month[option2]}"
                } else {
                    requireView().findViewById<TextView>(R.id.tvEndTime).text = "${info.year}"
                }
                viewModel.isUpdate = true


            }) //选中事件回调
            .setTitleText(getString(R.string.end_hint))
            .setTitleBgColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            ) // 标题背景颜色
            .setCancelColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.BCB
                )
            ) // 取消按钮文字颜色
            .setSubmitColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.R23
                )
            ) // 确定按钮文字颜色
            .build<Any>()
    }

    /**
     * Popup selections are routed to fillUI(type, item), which ignores anything that is not a
     * SortInfo.
     */
    private val pickerPopupWindow by lazy {
        PickerPopupWindow(requireContext()) { type, item ->
            fillUI(type, item)
        }
    }


    override fun initUI(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            submit()
        }
        setOnClick()
        setForbid()

        // Inside ResumeModifyActivity the confirm button is relabelled with the save string.
        if (requireActivity() is ResumeModifyActivity) {
            requireView().findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.save)
        }
    }

    private fun setForbid() {
        requireView().findViewById<EditText>(R.id.etSchool).apply {
            // Assigning filters replaces any filters set in the layout. School input is capped at
            // 110 characters and speciality at 70, with emoji blocked in both.
            filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(110))
        }
        requireView().findViewById<EditText>(R.id.etProfession).apply {
            filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(70))
        }
    }

    /**
     * Each of the three triggers closes the keyboard first. If its data has not loaded yet, it
     * shows a toast and requests the data again, and the user must tap once more after the data
     * arrives.
     */
    private fun setOnClick() {
        requireView().findViewById<TextView>(R.id.tvStartTime).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            if (sortViewModel.timeLiveData.value != null) {
                startOption.show()
            } else {
                toast(R.string.load_data)
                sortViewModel.getWorkTime()
            }
        }
        requireView().findViewById<TextView>(R.id.tvEndTime).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            // The end picker is gated on endTimeLiveData, the list its listener reads, so it opens
            // only once its own options have arrived.
            if (sortViewModel.endTimeLiveData.value != null) {
                endOption.show()
            } else {
                toast(R.string.load_data)
                // The end-time options are refetched through getWorkTime() as well, so one call
                // supplies both time lists.
                sortViewModel.getWorkTime()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.frameEducation).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.educationLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_education, list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_education)
            }
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns, so only one message
     * appears per tap.
     */
    private fun submit() {
        val pid = viewModel.resumeLiveData.value?.id
        // id is "" when no entry has been loaded, otherwise the loaded entry's id. pid may be null
        // if the resume has not loaded.
        val id = viewModel.educationLiveData.value?.id ?: ""
        // 学校名称
        val school = requireView().findViewById<EditText>(R.id.etSchool).text.toString().trim()
        // The input is trimmed first, so "abc" is rejected and "abcd" passes.
        if (school.isEmpty() || school.length < 4) {
            toast("请输入学校名称（至少4位）")
            return
        }

        //专业名称
        val speciality = requireView().findViewById<EditText>(R.id.etProfession).text.toString().trim()

        val tvProfession = requireView().findViewById<AppCompatTextView>(R.id.tvProfession)
        // tvProfession.isSelected is set by either fillUI() for the two lower education labels. In
        // that state speciality may be empty, but a single character is still rejected. Otherwise
        // it needs at least two characters.
        if (!tvProfession.isSelected) {
            if (speciality.isEmpty() || speciality.length < 2) {
                toast("请输入专业名称（至少2位）")
                return
            }
        } else if (speciality.length == 1) {
            toast("请输入专业名称（至少2位）")
            return
        }

        if (educationId.isNullOrEmpty()) {
            toast("请选择最高学历")
            return
        }

        // endmonth is not checked here, because the "至今" case has no month.
        if (startyear.isNullOrEmpty() || startmonth.isNullOrEmpty()) {
            toast("请选择入学时间")
            return
        }
        if (endyear.isNullOrEmpty()) {
            toast("请选择结束时间")
            return
        }


        val map = hashMapOf(
            "pid" to pid,
            "school" to school,
            "speciality" to speciality,
            "education" to educationId,
            "startyear" to startyear,
            "startmonth" to startmonth,
            "id" to id
        )

        // The two branches write different keys, so the map carries either todate or endyear and
        // endmonth, never both.
        if (endyear == "至今") {
            map["todate"] = "1"
        } else {
            map["endyear"] = endyear
            map["endmonth"] = endmonth
        }

        // The button stays disabled until refreshLiveData emits and its observer re-enables it.
        requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = false
        viewModel.editEducation(map, STEP_FINISH)

    }

    private fun fillUI(type: String, item: IPickerViewData) {
        val info = item as? SortInfo ?: return
        if (type == ConstantType.Sort.QS_education) {
            educationId = info.id
            requireView().findViewById<TextView>(R.id.tvEducation).text = info.value
            // For these two labels the tint on the profession marker becomes transparent and
            // speciality becomes optional. For any other label the RFF tint and the two-character
            // rule return.
            if(info.value == "初中" || info.value == "高中"){
                requireView().findViewById<AppCompatTextView>(R.id.tvProfession).setCompoundDrawableTintList(
                    AppCompatResources.getColorStateList(
                        requireContext(),
                        R.color.transparent
                    ))
                requireView().findViewById<AppCompatTextView>(R.id.tvProfession).isSelected = true
            }else{
                requireView().findViewById<AppCompatTextView>(R.id.tvProfession).isSelected = false
                requireView().findViewById<AppCompatTextView>(R.id.tvProfession).setCompoundDrawableTintList(
                    AppCompatResources.getColorStateList(
                        requireContext(),
                        R.color.RFF
                    ))

            }
            viewModel.isUpdate = true
        }
    }

    /**
     * These three requests feed the observers set up in initObserver(): time options, the
     * education list, and the stored education group.
     */
    override fun initData() {
        sortViewModel.getWorkTime()
        sortViewModel.getSortList(ConstantType.Sort.QS_education)

        viewModel.getGroupData(ConstantType.SortResume.resumeEducation)
    }

    @SuppressLint("SetTextI18n")
    override fun initObserver() {

        // Each emission replaces the picker's columns through setPicker, so a later refetch
        // refreshes the options.
        sortViewModel.timeUILiveData.observe(this) {
            startOption.setPicker(it.firstUIList, it.secondUIList)
        }

        sortViewModel.endTimeUILiveData.observe(this) {
            endOption.setPicker(it.firstUIList, it.secondUIList)
        }

        viewModel.educationLiveData.observe(this) {
            fillUI(it)
        }

        viewModel.refreshLiveData.observe(this) {
            requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = true
        }
    }


    /**
     * Fills the form from a loaded entry. It repeats the education-label rule from fillUI(type,
     * item), but here it tests education_cn.
     */
    @SuppressLint("SetTextI18n")
    fun fillUI(it: EducationInfo) {
        requireView().findViewById<EditText>(R.id.etSchool).setText(it.school)
        requireView().findViewById<EditText>(R.id.etProfession).setText(it.speciality)
        requireView().findViewById<TextView>(R.id.tvEducation).text = it.education_cn

        startyear = it.startyear
        startmonth = it.startmonth
        // Restoring these fields lets an unchanged entry pass submit() without reopening the
        // pickers.
        educationId = it.education

        if(it.education_cn == "初中" || it.education_cn  == "高中"){
            requireView().findViewById<AppCompatTextView>(R.id.tvProfession).setCompoundDrawableTintList(
                AppCompatResources.getColorStateList(
                    requireContext(),
                    R.color.transparent
                ))
            requireView().findViewById<AppCompatTextView>(R.id.tvProfession).isSelected = true
        }else{
            requireView().findViewById<AppCompatTextView>(R.id.tvProfession).isSelected = false
            requireView().findViewById<AppCompatTextView>(R.id.tvProfession).setCompoundDrawableTintList(
                AppCompatResources.getColorStateList(
                    requireContext(),
                    R.color.RFF
                ))

        }

        requireView().findViewById<TextView>(R.id.tvStartTime).text = "${it.startyear}.${it.startmonth}"
        // When todate is "1", endyear is set to "至今", so submit() passes its end check and sends
        // todate again. endmonth is left unchanged in that case.
        if (it.todate == "1") {
            requireView().findViewById<TextView>(R.id.tvEndTime).text = "至今"
            endyear = "至今"
        } else {
            endyear = it.endyear
            endmonth = it.endmonth
            requireView().findViewById<TextView>(R.id.tvEndTime).text = "${it.endyear}.${it.endmonth}"
        }


        requireView().findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.save)
        // The watchers are attached after setText, so filling the form does not itself mark the
        // entry as updated.
        changesMonitor()
    }

    /**
     * Any later text change in school or speciality, including clearing a field, sets
     * viewModel.isUpdate to true.
     */
    private fun changesMonitor() {
        requireView().findViewById<EditText>(R.id.etSchool).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.isUpdate = true

            }
        })
        requireView().findViewById<EditText>(R.id.etProfession).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.isUpdate = true

            }
        })
    }

}
