/*
 * Collects one training entry of a resume (agency, course, start and end month, description),
 * checks it and passes it to the shared ResumeViewModel for saving. The two month pickers are
 * built lazily and get their year and month lists from SortViewModel after getWorkTime loads them.
 * A picker selection is stored in the startyear/startmonth/endyear/endmonth fields, which submit
 * later reads. When trainingLiveData holds an existing entry, fillUI copies it into the form and
 * then attaches text watchers that set isUpdate. A refreshLiveData emission re-enables the confirm
 * button that submit disabled.
 */
package com.selrevio.talent.ui.mine.resume

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import com.selrevio.talent.entity.home.TrainingInfo
import com.selrevio.talent.vm.ResumeViewModel
import com.selrevio.talent.vm.SortViewModel
import razerdp.util.KeyboardUtils

class TrainFragment : ViewModelFragment<ResumeViewModel>(R.layout.fragment_resume_train) {

    /**
     * The picked start year and month are kept as strings and stay null until the picker or fillUI
     * sets them; submit rejects either one being null or empty.
     */
    var startyear: String? = null
    var startmonth: String? = null

    /**
     * endyear holds the literal 至今 for an ongoing entry, and in that case submit does not send
     * endmonth.
     */
    var endyear: String? = null
    var endmonth: String? = null

    /**
     * Scoped to the activity, so the resume and the training entry are shared with the host, while
     * SortViewModel belongs to this fragment only.
     */
    override val viewModel: ResumeViewModel by activityViewModels()
    private val sortViewModel: SortViewModel by viewModels()

    /**
     * Built on the first show or setPicker call, so requireContext must be valid by then. options1
     * indexes the year list and options2 that year's months; for example (2, 5) stores it[2].year
     * and it[2].month[5] and shows them as year.month.
     */
    private val startOption: OptionsPickerView<Any> by lazy {
        OptionsPickerBuilder(
            requireContext(),
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    // Selections are read from timeLiveData, but the picker rows come from
                    // timeUILiveData, so both lists must share the same order for the indices to
                    // match. A null list drops the selection silently.
                    sortViewModel.timeLiveData.value?.also {
                        val item = it[options1]
                        startyear = item.year
                        startmonth = item.month[options2]
                        requireView().findViewById<TextView>(R.id.tvStartTime).text =
                            item.year + "." + item.month[options2]
                        viewModel.isUpdate = true
                    }
                }
            }).setTitleText(getString(R.string.start_hint)).run {
            setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            setCancelColor(ContextCompat.getColor(requireContext(), R.color.BCB))
            setSubmitColor(ContextCompat.getColor(requireContext(), R.color.R23))
            build()
        }
    }

    private val endOption: OptionsPickerView<Any> by lazy {
        OptionsPickerBuilder(
            requireContext(),
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    sortViewModel.endTimeLiveData.value?.also {
                        val item = it[options1]
                        endyear = item.year
                        endmonth = item.month[options2]
                        // When the chosen year is 至今, the label shows only that word, with no
                        // month appended.
                        if (endyear != "至今") {
                            endmonth = item.month[options2]
                            requireView().findViewById<TextView>(R.id.tvEndTime).text =
                                item.year + "." + item.month[options2]
                        } else {
                            requireView().findViewById<TextView>(R.id.tvEndTime).text =
                                item.year.toString()
                        }
                        viewModel.isUpdate = true
                    }
                }
            }).setTitleText(getString(R.string.end_hint)).run {
            setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            setCancelColor(ContextCompat.getColor(requireContext(), R.color.BCB))
            setSubmitColor(ContextCompat.getColor(requireContext(), R.color.R23))
            build()
        }
    }

    /**
     * The confirm label switches to the save string inside ResumeModifyActivity; fillUI also makes
     * this switch whenever an entry is loaded.
     */
    override fun initUI(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            submit()
        }
        setOnClick()
        setForbid()
        if (requireActivity() is ResumeModifyActivity) {
            requireView().findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.save)
        }
    }

    private fun setForbid() {
        // Each filter array blocks emoji and caps the length at 100 characters for agency, 5000
        // for content and 70 for course.
        requireView().findViewById<EditText>(R.id.etName).filters = arrayOf(
            ForbidEditText.EmojiInputFilter(),
            InputFilter.LengthFilter(100)
        )
        requireView().findViewById<EditText>(R.id.etContent).filters = arrayOf(
            ForbidEditText.EmojiInputFilter(),
            InputFilter.LengthFilter(5000)
        )
        requireView().findViewById<EditText>(R.id.etCourse).filters = arrayOf(
            ForbidEditText.EmojiInputFilter(),
            InputFilter.LengthFilter(70)
        )
    }

    private fun setOnClick() {
        requireView().findViewById<TextView>(R.id.tvStartTime).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            // If the picker data has not loaded yet, the tap only shows a loading toast and
            // requests the data again, so the user has to tap again once it arrives.
            if (sortViewModel.timeLiveData.value != null) {
                startOption.show()
            } else {
                toast(R.string.load_data)
                sortViewModel.getWorkTime()
            }
        }
        requireView().findViewById<TextView>(R.id.tvEndTime).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            // The end picker waits on endTimeLiveData, the list it reads its items from.
            if (sortViewModel.endTimeLiveData.value != null) {
                endOption.show()
            } else {
                toast(R.string.load_data)
                sortViewModel.getWorkTime()
            }
        }
    }

    /**
     * Starts both loads; their results arrive through the observers registered in initObserver.
     */
    override fun initData() {
        sortViewModel.getWorkTime()
        viewModel.getGroupData(ConstantType.SortResume.resumeTraining)
    }

    /**
     * Each observer uses the fragment itself as the lifecycle owner. The UI lists fill the
     * pickers, and trainingLiveData prefills the form for editing.
     */
    override fun initObserver() {
        sortViewModel.timeUILiveData.observe(this) {
            startOption.setPicker(it.firstUIList, it.secondUIList)
        }
        sortViewModel.endTimeUILiveData.observe(this) {
            endOption.setPicker(it.firstUIList, it.secondUIList)
        }
        viewModel.trainingLiveData.observe(this) {
            fillUI(it)
        }
        // Any emission re-enables the confirm button that submit disabled, whatever value it
        // carries.
        viewModel.refreshLiveData.observe(this) {
            requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = true
        }
    }

    /**
     * Called only from fillUI, so a new, empty entry never registers these watchers and typing
     * into it leaves isUpdate unchanged.
     */
    private fun changesMonitor() {
        requireView().findViewById<EditText>(R.id.etName).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.isUpdate = true
            }
        })
        requireView().findViewById<EditText>(R.id.etCourse).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.isUpdate = true
            }
        })

        requireView().findViewById<EditText>(R.id.etContent).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.isUpdate = true
            }
        })
    }

    /**
     * A todate of "1" marks an ongoing entry: the end label and endyear become 至今, and endmonth is
     * not touched.
     */
    fun fillUI(it: TrainingInfo) {
        //编辑先填充数据再监听input
        requireView().findViewById<EditText>(R.id.etName).setText(it.agency)
        requireView().findViewById<EditText>(R.id.etCourse).setText(it.course)
        requireView().findViewById<EditText>(R.id.etContent).setText(it.description)

        startyear = it.startyear
        startmonth = it.startmonth
        requireView().findViewById<TextView>(R.id.tvStartTime).text =
            it.startyear + "." + it.startmonth
        if (it.todate == "1") {
            requireView().findViewById<TextView>(R.id.tvEndTime).text = "至今"
            endyear = "至今"
        } else {
            endyear = it.endyear
            endmonth = it.endmonth
            requireView().findViewById<TextView>(R.id.tvEndTime).text =
                it.endyear + "." + it.endmonth
        }

        requireView().findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.save)

        changesMonitor()
    }

    /**
     * Checks run in order and stop at the first failure with a toast: resume id, agency of at
     * least 4 trimmed characters, course of at least 2, start year and month, end year, then a
     * non-empty description.
     */
    private fun submit() {
        val pid = viewModel.resumeLiveData.value?.id
        val trainId = viewModel.trainingLiveData.value?.id ?: ""  //编辑id否则为新增

        if (pid.isNullOrEmpty()) {
            toast("简历获取失败,请刷新页面")
            return
        }
        val agency = requireView().findViewById<EditText>(R.id.etName).text.toString().trim()
        if (agency.isEmpty() || agency.length < 4) {
            toast("请输入培训机构（至少4位）")
            return
        }
        val course = requireView().findViewById<EditText>(R.id.etCourse).text.toString().trim()
        if (course.isEmpty() || course.length < 2) {
            toast("请输入培训课程（至少2位）")
            return
        }

        if (startyear.isNullOrEmpty() || startmonth.isNullOrEmpty()) {
            toast("请选择入职时间")
            return
        }

        if (endyear.isNullOrEmpty()) {
            toast("请选择离职时间")
            return
        }

        val description = requireView().findViewById<EditText>(R.id.etContent).text.toString().trim()
        if (description.isEmpty()) {
            toast("请输入培训内容")
            return
        }

        val param = hashMapOf(
            "pid" to pid,
            "agency" to agency,
            "course" to course,
            "startyear" to startyear,
            "startmonth" to startmonth,
            "description" to description,
            "id" to trainId,
        )

        // An ongoing entry sends todate=1 and leaves out endyear and endmonth; any other entry
        // sends both end fields and no todate.
        if (endyear == "至今") {
            param["todate"] = "1"
        } else {
            param["endyear"] = endyear
            param["endmonth"] = endmonth
        }
        // The button stays disabled until refreshLiveData emits.
        requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = false

        viewModel.editTraining(param, 5)

    }

}
