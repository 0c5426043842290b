/*
 * Edits one work-experience entry of a resume. The user types company, position and duties, picks
 * start and end year and month from two option pickers, then submits. The pickers get their
 * options from SortViewModel: time data is requested in initData and reaches the pickers through
 * the UI LiveData observers. Each selection is kept in the four year/month fields, which submit
 * validates and sends through the activity-scoped ResumeViewModel. When that model emits an
 * existing entry, fillUI copies it into the views and fields before attaching watchers that set
 * isUpdate. submit disables the confirm button until refreshLiveData fires.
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
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.ExperienceInfo
import com.selrevio.talent.vm.ResumeViewModel
import com.selrevio.talent.vm.SortViewModel
import razerdp.util.KeyboardUtils

class ExperienceFragment: ViewModelFragment<ResumeViewModel>(R.layout.fragment_resume_experience) {

    /**
     * Scoped to the host activity, so the resume and the entry being edited come from that shared
     * instance, while sortViewModel belongs to this fragment alone.
     */
    private val resumeViewModel by activityViewModels<ResumeViewModel>()
    private val sortViewModel by viewModels<SortViewModel>()

    override val viewModel: ResumeViewModel get() = resumeViewModel

    /**
     * Picker results, written by the picker listeners or by fillUI and read by submit; null until
     * one of those runs.
     */
    var startyear: String? = null
    var startmonth: String? = null
    var endyear: String? = null
    var endmonth: String? = null


    /**
     * Built lazily, so requireContext is first called on use, after attachment. A selection
     * indexes options1 into timeLiveData's list and options2 into that entry's month list: for
     * example, options1=2 and options2=0 take the third year and its first month and show
     * "year.month". If timeLiveData is null, the selection is ignored.
     */
    private val startOption by lazy {
        OptionsPickerBuilder(requireContext(), object : OnOptionsSelectListener{
            override fun onOptionsSelect(
                options1: Int,
                options2: Int,
                options3: Int,
                v: View?
            ) {
                sortViewModel.timeLiveData.value?.let {
                    it[options1].run {
                        startyear = year
                        startmonth = month[options2]
                        requireView().findViewById<TextView>(R.id.tvStartTime).text =
                            "${year}.${month[options2]}"
                    }
                    // Any confirmed pick marks the entry as changed, even before fillUI has run.
                    viewModel.isUpdate = true
                }
            }
        }).setTitleText(getString(R.string.work_time))
            .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            .setCancelColor(ContextCompat.getColor(requireContext(), R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(requireContext(), R.color.R23))
            .build<Any>()
    }

    /**
     * Mirrors startOption but reads endTimeLiveData, whose years include the "至今" entry handled
     * below.
     */
    private val endOption by lazy {
        OptionsPickerBuilder(requireContext(), object : OnOptionsSelectListener{
            override fun onOptionsSelect(
                options1: Int,
                options2: Int,
                options3: Int,
                v: View?
            ) {
                sortViewModel.endTimeLiveData.value?.let {
                    it[options1].run {
                        endyear = year
                        // The "至今" year carries no month, so only the year is shown and endmonth
                        // keeps its previous value; submit then sends todate instead of end
                        // fields.
                        if (endyear != "至今") {
                            endmonth = month[options2]
                            requireView().findViewById<TextView>(R.id.tvEndTime).text =
                                "${year}.${month[options2]}"
                        }
                        else{
                            requireView().findViewById<TextView>(R.id.tvEndTime).text = year.toString()
                        }
                    }
                    viewModel.isUpdate = true
                }
            }
        }).setTitleText(getString(R.string.resign_hint))
            .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            .setCancelColor(ContextCompat.getColor(requireContext(), R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(requireContext(), R.color.R23))
            .build<Any>()
    }

    /**
     * Wires the confirm button, the picker taps and the input filters; the order among these steps
     * is free because each only touches its own views.
     */
    override fun initUI(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                submit()
            }
        })
        setOnClick()
        setForbid()

        // Inside ResumeModifyActivity the button shows the save label instead of the layout's
        // text.
        if (requireActivity() is ResumeModifyActivity) {
            requireView().findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.save)
        }
        // Keeps tvCount in step with the duty length against the 5000 cap from setForbid; for
        // example, 12 characters show "12/5000". Until the text first changes, tvCount shows its
        // layout text.
        requireView().findViewById<EditText>(R.id.etDuty).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                requireView().findViewById<TextView>(R.id.tvCount).text = "${editable?.length.toString()}/5000"
            }
        })
    }

    private fun setForbid() {
        // Each field rejects emoji and is capped at 100, 5000 and 100 characters respectively.
        requireView().findViewById<EditText>(R.id.etName).filters = arrayOf(ForbidEditText.EmojiInputFilter(),InputFilter.LengthFilter(100))
        requireView().findViewById<EditText>(R.id.etDuty).filters = arrayOf(ForbidEditText.EmojiInputFilter(),InputFilter.LengthFilter(5000))
        requireView().findViewById<EditText>(R.id.etPost).filters = arrayOf(ForbidEditText.EmojiInputFilter(),InputFilter.LengthFilter(100))

    }

    /**
     * Each tap closes the soft keyboard, then opens the picker only if its data has arrived;
     * otherwise it toasts and requests the data again, so a later tap can succeed.
     */
    private fun setOnClick() {
        requireView().findViewById<TextView>(R.id.tvStartTime).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                KeyboardUtils.close(requireActivity())
                if (sortViewModel.timeLiveData.value != null) {
                    startOption.show()
                }else{
                    toast(R.string.load_data)
                    sortViewModel.getWorkTime()
                }

            }
        })

        requireView().findViewById<TextView>(R.id.tvEndTime).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                KeyboardUtils.close(requireActivity())
                if (sortViewModel.endTimeLiveData.value != null) {
                    endOption.show()
                }else{
                    toast(R.string.load_data)
                    // The end picker's data is reloaded through the same getWorkTime call as the
                    // start picker's.
                    sortViewModel.getWorkTime()
                }

            }
        })
    }

    /**
     * Starts both loads. The pickers receive options only when the observers in initObserver get
     * the UI lists.
     */
    override fun initData() {
        sortViewModel.getWorkTime()
        viewModel.getGroupData(ConstantType.SortResume.resumeWork)
    }

    /**
     * Checks run in order and the first failure toasts and returns. pid is null while no resume is
     * loaded, and id is an empty string when no entry is being edited.
     */
    private fun submit() {
        val pid = resumeViewModel.resumeLiveData.value?.id
        val id = resumeViewModel.editExperienceLiveData.value?.id ?: ""
        val name = requireView().findViewById<EditText>(R.id.etName).text.toString().trim()
        // Length is checked after trimming, so " A " becomes "A" and is rejected.
        if (name.isEmpty() || name.length < 2) {
            toast("请输入公司名称（至少2位）")
            return
        }

        val post = requireView().findViewById<EditText>(R.id.etPost).text.toString().trim()
        if (post.isEmpty() || post.length < 2) {
            toast("请输入职位名称（至少2位）")
            return
        }
        // The start needs both year and month; the end only needs a year, because "至今" has no
        // month.
        if (startyear.isNullOrEmpty() || startmonth.isNullOrEmpty()) {
            toast("请选择入职时间")
            return
        }
        if (endyear.isNullOrEmpty()) {
            toast("请选择离职时间")
            return
        }
        val duty = requireView().findViewById<EditText>(R.id.etDuty).text.toString().trim()
        if (duty.isEmpty()) {
            toast("请输入工作职责")
            return
        }
        // The keys are the request field names; end-date keys are added below, depending on the
        // chosen end.
        val data = hashMapOf<String, String?>("pid" to pid,
            "companyname" to name,"jobs" to post,"startyear" to startyear,"startmonth" to startmonth,
            "achievements" to duty,"id" to id)
        // "至今" sends todate=1 with no endyear or endmonth; any other end sends both.
        if (endyear == "至今") {
            data["todate"] = "1"
        }else{
            data["endyear"] = endyear
            data["endmonth"] = endmonth
        }
        // Disabled so repeat taps can't resend; the refreshLiveData observer re-enables it.
        requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = false
        viewModel.editWork(data, STEP_PROJECT)
    }

    /**
     * Observers are bound to the fragment's lifecycle. Calling setPicker also forces the lazy
     * picker to be built.
     */
    override fun initObserver() {
        sortViewModel.timeUILiveData.observe(this, Observer { t ->
            startOption.setPicker(t.firstUIList,t.secondUIList)
        })

        sortViewModel.endTimeUILiveData.observe(this, Observer { t ->
            endOption.setPicker(t.firstUIList,t.secondUIList)
        })


        // A non-null entry being edited fills the form.
        viewModel.editExperienceLiveData.observe(this, Observer { t->
            fillUI(t)
        })

        viewModel.refreshLiveData.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = true
        })
    }

    /**
     * Besides the views, it sets the year/month fields, so submit passes without re-picking. The
     * watchers are attached last, so the setText calls here don't mark the entry as updated.
     */
    fun fillUI(it: ExperienceInfo) {
        requireView().findViewById<EditText>(R.id.etName).setText(it.companyname)
        requireView().findViewById<EditText>(R.id.etPost).setText(it.jobs)
        requireView().findViewById<TextView>(R.id.tvStartTime).text = "${it.startyear}.${it.startmonth}"
        // todate "1" is mapped to the picker's "至今" marker, so submit sends todate=1 again.
        if (it.todate == "1") {
            requireView().findViewById<TextView>(R.id.tvEndTime).text = "至今"
            endyear = "至今"
        }
        else{
            requireView().findViewById<TextView>(R.id.tvEndTime).text = "${it.endyear}.${it.endmonth}"
            endyear = it.endyear
            endmonth = it.endmonth
        }
        requireView().findViewById<EditText>(R.id.etDuty).setText(it.achievements)
        startyear = it.startyear
        startmonth = it.startmonth

        // An existing entry is saved rather than confirmed, whichever activity hosts the fragment.
        requireView().findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.save)
        changesMonitor()
    }

    /**
     * After filling, any edit to the name, post or duty text marks the entry as changed.
     */
    private fun changesMonitor() {
        requireView().findViewById<EditText>(R.id.etName).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                viewModel.isUpdate = true
            }

        })
        requireView().findViewById<EditText>(R.id.etPost).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                viewModel.isUpdate = true
            }

        })
        requireView().findViewById<EditText>(R.id.etDuty).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                viewModel.isUpdate = true
            }

        })
    }

}
