/*
 * Lets the user enter or edit one project entry of a resume: a name, a role, a description, and
 * start and end year-months chosen from two wheel pickers. The activity-scoped ResumeViewModel
 * supplies the resume and, when editing, the existing project. A fragment-scoped SortViewModel
 * loads the year/month lists, which initObserver passes into the pickers. Picker choices are kept
 * in four string fields. submit checks those fields and the text fields, builds a map for
 * editProject, and disables the confirm button until refreshLiveData emits. A picker choice, or a
 * text edit once an existing project has loaded, sets viewModel.isUpdate.
 */
package com.selrevio.talent.ui.mine.resume

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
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
import com.selrevio.talent.vm.ResumeViewModel
import com.selrevio.talent.vm.SortViewModel
import razerdp.util.KeyboardUtils

class ProjectFragment : ViewModelFragment<ResumeViewModel>(R.layout.fragment_resume_project) {

    /**
     * These hold the last chosen or loaded start and end dates, and submit reads them instead of
     * the TextViews; endmonth is not sent when endyear is "至今".
     */
    private var startyear: String? = null
    private var startmonth: String? = null
    private var endyear: String? = null
    private var endmonth: String? = null

    /**
     * Scoped to the activity, so the resume and project data are shared with the host activity,
     * while sortViewModel belongs to this fragment only.
     */
    override val viewModel by activityViewModels<ResumeViewModel>()
    private val sortViewModel by viewModels<SortViewModel>()

    /**
     * Built lazily on first show, when requireContext is valid. The listener maps the chosen
     * indexes back into timeLiveData: options1 picks the year item and options2 indexes that
     * item's month list. For example, options1=2 and options2=0 take item 2's year and its first
     * month, shown as "year.month".
     */
    private val startOption: OptionsPickerView<Any> by lazy {
        OptionsPickerBuilder(requireContext(), OnOptionsSelectListener { options1, options2, options3, v ->
            sortViewModel.timeLiveData.value.let {
                if (it != null) {
                    val item = it[options1]
                    startyear = item.year
                    startmonth = item.month[options2]
                    requireView().findViewById<TextView>(R.id.tvStartTime).text = "${item.year}.${item.month[options2]}"
                    viewModel.isUpdate = true
                }
            }
        })
            .setTitleText(getString(R.string.start_hint))
            .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            .setCancelColor(ContextCompat.getColor(requireContext(), R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(requireContext(), R.color.R23))
            .build<Any>()
    }

    /**
     * Works like startOption but reads endTimeLiveData. Choosing the "至今" entry shows only the
     * year text, and submit then sends todate instead of an end year and month.
     */
    private val endOption: OptionsPickerView<Any> by lazy {
        OptionsPickerBuilder(requireContext(), OnOptionsSelectListener { options1, options2, options3, v ->
            sortViewModel.endTimeLiveData.value.let {
                if (it != null) {
                    val item = it[options1]
                    endyear = item.year
                    endmonth = item.month[options2]
                    if (endyear == "至今") {
                        // "up to now" has no month part
                        requireView().findViewById<TextView>(R.id.tvEndTime).text = item.year.toString()
                    } else {
                        endmonth = item.month[options2]
                        requireView().findViewById<TextView>(R.id.tvEndTime).text = "${item.year}.${item.month[options2]}"
                    }

                    viewModel.isUpdate = true
                }
            }
        })
            .setTitleText(getString(R.string.end_hint))
            .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            .setCancelColor(ContextCompat.getColor(requireContext(), R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(requireContext(), R.color.R23))
            .build<Any>()
    }

    override fun initUI(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener { submit() }
        setOnClick()
        setForbid()
        // The confirm label becomes the save text when the host is ResumeModifyActivity; the
        // projectLiveData observer also sets it when a project loads.
        if (requireActivity() is ResumeModifyActivity) requireView().findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.save)
    }

    private fun setForbid() {
        // Each field drops emoji through ForbidEditText.EmojiInputFilter and is capped at 100, 60
        // and 6000 characters respectively.
        requireView().findViewById<EditText>(R.id.etProject).filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(100))
        requireView().findViewById<EditText>(R.id.etRole).filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(60))
        requireView().findViewById<EditText>(R.id.etDesc).filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(6000))
    }

    private fun setOnClick() {
        requireView().findViewById<TextView>(R.id.tvStartTime).setOnClickListener {
            // The keyboard is closed first so the picker is not hidden behind it.
            KeyboardUtils.close(requireActivity())
            when {
                // If the year list has not arrived yet, a loading toast is shown and the lists are
                // requested again instead of opening an empty picker.
                sortViewModel.timeLiveData.value != null -> startOption.show()
                else -> {
                    toast(R.string.load_data)
                    sortViewModel.getWorkTime()
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tvEndTime).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            when {
                // The end picker reads endTimeLiveData when an option is chosen, so it is shown
                // only once that list has arrived; otherwise the lists are requested again.
                sortViewModel.endTimeLiveData.value != null -> endOption.show()
                else -> {
                    toast(R.string.load_data)
                    sortViewModel.getWorkTime()
                }
            }
        }
    }

    override fun initData() {
        // getWorkTime fills both the start and end time lists that the pickers and their listeners
        // use.
        sortViewModel.getWorkTime()
        viewModel.getGroupData(ConstantType.SortResume.resumeProject)
    }

    /**
     * Marks the form as changed on any edit of the three text fields. It is called only from the
     * projectLiveData observer, after the fields are filled, so that first fill does not set
     * isUpdate itself.
     */
    private fun changesMonitor() {
        requireView().findViewById<EditText>(R.id.etProject).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                viewModel.isUpdate = true
            }
        })
        requireView().findViewById<EditText>(R.id.etRole).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                viewModel.isUpdate = true
            }
        })

        requireView().findViewById<EditText>(R.id.etDesc).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                viewModel.isUpdate = true
            }
        })
    }

    /**
     * Checks stop at the first failure with a toast, in this order: project name, role, start year
     * and month, end year, then description. Only emptiness after trimming is checked.
     */
    private fun submit() {
        val resumeId = viewModel.resumeLiveData.value?.id
        // Falls back to an empty id when no project has been loaded; a loaded project supplies its
        // own id, sent as "id".
        val projectId = viewModel.projectLiveData.value?.id ?: ""
        val project = requireView().findViewById<EditText>(R.id.etProject).text.toString().trim()
        if (project.isEmpty()) {
            toast("请输入项目名称（至少4位）")
            return
        }
        val role = requireView().findViewById<EditText>(R.id.etRole).text.toString().trim()
        if (role.isEmpty()) {
            toast("请输入担任角色（至少4位）")
            return
        }
        if (startyear.isNullOrEmpty() || startmonth.isNullOrEmpty()) {
            toast("请选择项目开始时间")
            return
        }
        if (endyear.isNullOrEmpty()) {
            toast("请选择项目结束时间")
            return
        }
        val desc = requireView().findViewById<EditText>(R.id.etDesc).text.toString().trim()
        if (desc.isEmpty()) {
            toast("请输入项目描述")
            return
        }
        val data = hashMapOf<String, Any?>()
        data["pid"] = resumeId
        data["projectname"] = project
        data["role"] = role
        data["startyear"] = startyear
        data["startmonth"] = startmonth
        data["description"] = desc
        data["id"] = projectId // 编辑id
        // For an ongoing project only todate "1" is sent and the end year and month are left out
        // of the map; otherwise both end values are sent.
        if (endyear == "至今") {
            data["todate"] = "1"
        } else {
            data["endyear"] = endyear
            data["endmonth"] = endmonth
        }
        // Disabled to stop repeat submits while the request runs; the refreshLiveData observer
        // enables it again.
        requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = false
        viewModel.editProject(data, STEP_EDUCATION)
    }

    override fun initObserver() {
        // The picker columns come from the UI lists: the first list holds years and the second
        // holds the months for each year. They must stay index-aligned with timeLiveData and
        // endTimeLiveData, which the select listeners index with the same positions.
        sortViewModel.timeUILiveData.observe(this) {
            startOption.setPicker(it.firstUIList, it.secondUIList)
        }
        sortViewModel.endTimeUILiveData.observe(this) {
            endOption.setPicker(it.firstUIList, it.secondUIList)
        }
        // Fills the form from an existing project and copies its dates into the fields, so submit
        // passes without reopening the pickers. A todate of "1" maps back to "至今" with no month.
        viewModel.projectLiveData.observe(this) {
            requireView().findViewById<EditText>(R.id.etProject).setText(it.projectname)
            requireView().findViewById<EditText>(R.id.etRole).setText(it.role)
            requireView().findViewById<EditText>(R.id.etDesc).setText(it.description)
            requireView().findViewById<TextView>(R.id.tvStartTime).text = "${it.startyear}.${it.startmonth}"
            if (it.todate == "1") {
                requireView().findViewById<TextView>(R.id.tvEndTime).text = "至今"
                endyear = "至今"
            } else {
                requireView().findViewById<TextView>(R.id.tvEndTime).text = "${it.endyear}.${it.endmonth}"
                endyear = it.endyear
                endmonth = it.endmonth
            }
            startyear = it.startyear
            startmonth = it.startmonth
            requireView().findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.save)
            changesMonitor()
        }

        // The emitted value is ignored, so any refresh enables confirm again.
        viewModel.refreshLiveData.observe(this) {
            requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = true
        }
    }
}
