/*
 * Provides a form screen for creating a job post or editing an existing one, chosen by an optional
 * id passed through startActivity. Lookup lists (nature, education, experience, age, post
 * categories, districts) are loaded through SortViewModel in initData and chosen with popup or
 * three-level option pickers. Each pick stores an id in a field and updates a label. When an id is
 * present, PostViewModel loads the job and fillUI copies it into the form; its display flag
 * decides whether the form can be edited. submit validates the fields, builds a parameter map and
 * calls addJob, and the modifyLiveData observer then reports the result, finishes the screen or
 * switches editing after an open or close.
 */
package com.selrevio.talent.ui.mine.post

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.JobInfo
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.popup.PostPopupWindow
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.vm.PostViewModel
import com.selrevio.talent.vm.POST_ADD
import com.selrevio.talent.vm.POST_CLOSE
import com.selrevio.talent.vm.POST_DELETE
import com.selrevio.talent.vm.POST_OPEN
import com.selrevio.talent.vm.SortViewModel

import razerdp.util.KeyboardUtils

/**
 * Chosen ids are kept in the private fields below rather than in the views, so submit reads them
 * directly while the labels only show names.
 */
class PostNewActivity : ViewModelActivity<PostViewModel>(R.layout.activity_post_new) {

    /**
     * Dotted path of three category ids. For example, top 1, category 12 and subclass 130 give
     * "1.12.130". It is set by postOption or by fillUI(JobInfo) and sent as jobcategory.
     */
    private var postId: String? = null
    /**
     * Holds only the innermost district id, set by areaOption or taken from the loaded job's
     * district.
     */
    private var areaId: String? = null
    private var natureId: String? = null
    private var educationId: String? = null
    private var experienceId: String? = null
    /**
     * Id of the job being edited, read from the intent extra in initObserver; null or empty means
     * a new post. initUI and initData also read it, so they only see it if initObserver has run
     * before them.
     */
    private var id: String? = null
    /**
     * Age bounds kept as strings. submit sends them only when both are non-empty, and
     * fillUI(JobInfo) may store "0" and "0" here.
     */
    private var minage: String? = null
    private var maxage: String? = null

    /**
     * One single-choice popup is shared by nature, education, experience and age. The type passed
     * to setData comes back in the callback, so fillUI(type, item) knows which field to set.
     */
    private val pickerPopupWindow: PickerPopupWindow by lazy {
        PickerPopupWindow(this) { type, item ->
            fillUI(type, item)
        }
    }
    /**
     * Built lazily and filled later by setPicker from postUILiveData. The option indexes are used
     * against postListLiveData, so both lists must come from the same data. Otherwise the index
     * lookups can fail.
     */
    private val postOption: OptionsPickerView<IPickerViewData> by lazy {
        // Runs on confirm with one index per level. The indexes are applied to postListLiveData as
        // it is at that moment, and if that list is null the pick is ignored.
        OptionsPickerBuilder(this) { options1: Int, options2: Int, options3: Int, v: View? ->
            val postList = sortViewModel.postListLiveData.value
            if (postList != null) {
                val info = postList[options1]
                val secondInfo = info.jobList[options2]
                val thirdInfo = secondInfo.jobList[options3]
                postId = "${info.id}.${secondInfo.id}.${thirdInfo.id}"
                findViewById<TextView>(R.id.tvPost).text = "${thirdInfo.categoryname}"
            }
        }
            .setTitleText(getString(R.string.expect_post))
            .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
            .setCancelColor(ContextCompat.getColor(this, R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(this, R.color.R23))
            .build()
    }

    /**
     * Works like postOption for districts. Indexes go into areaListLiveData, and the label joins
     * all three names with spaces, ending with a trailing space.
     */
    private val areaOption: OptionsPickerView<IPickerViewData> by lazy {
        OptionsPickerBuilder(this) { options1: Int, options2: Int, options3: Int, v: View? ->
            val provinceList = sortViewModel.areaListLiveData.value
            if (provinceList != null) {
                val info = provinceList[options1]
                val secondInfo = info.areaList[options2]
                val thirdInfo = secondInfo.areaList[options3]
                areaId = thirdInfo.id.toString()
                findViewById<TextView>(R.id.tvArea).text =
                    "${info.categoryname} ${secondInfo.categoryname} ${thirdInfo.categoryname} "
            }
        }
            .setTitleText(getString(R.string.company_area))
            .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
            .setCancelColor(ContextCompat.getColor(this, R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(this, R.color.R23))
            .build()
    }

    /**
     * Menu for an existing job, opened from the title bar with the current display flag. Type 0
     * toggles the job open or closed and type 1 asks to delete it; both act on the id of the job
     * in jobLiveData.
     */
    private val popupWindow: PostPopupWindow by lazy {
        PostPopupWindow(this) { type ->
            when (type) {
                0 -> {
                    val info = viewModel.jobLiveData.value
                    if (info != null) {
                        // A job whose display is not "1" is reopened at once with the display
                        // action. An open job needs confirmation first, so the tip is tagged 3 and
                        // closes the job after the user confirms.
                        if (info.display != "1") {
                            info.id?.let { viewModel.setJobs(it, "display") }
                        } else {
                            popupTips.setContent(
                                getString(R.string.close_post_tips), 3
                            ).showPopupWindow()
                        }
                    }
                }
                1 -> {
                    // Tagged -1 so that popupTips performs the delete once the user confirms.
                    popupTips.setContent(
                        getString(R.string.delete_post_tips), -1
                    ).showPopupWindow()
                }
            }
        }
    }

    /**
     * Confirmation popup whose tag chooses the setJobs action: -1 deletes, 2 sends display, 3
     * closes. Nothing is sent when no job is loaded or the job has no id.
     */
    private val popupTips: TipsPopupWindow by lazy {
        TipsPopupWindow(this) { tag ->
            val info = viewModel.jobLiveData.value
            if (info != null) {
                when (tag) {
                    -1 -> {
                        info.id?.let { viewModel.setJobs(it, "delete") }
                    }
                    2 -> {
                        info.id?.let { viewModel.setJobs(it, "display") }
                    }
                    3 -> {
                        info.id?.let { viewModel.setJobs(it, "close") }
                    }
                }
            }
        }
    }

    override val viewModel: PostViewModel by viewModels()
    private val sortViewModel: SortViewModel by viewModels()

    companion object {
        // Opens the form. Omit id or pass null to create a new post, or pass a job id to edit it;
        // the value travels as the EXTRA_KEY extra that initObserver reads.
        fun startActivity(context: Context, id: String? = null) {
            val intent = Intent(context, PostNewActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", id)
            context.startActivity(intent)
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        // The edit-only title and the more menu are added only when an id is already known at this
        // point.
        if (id != null) {
            findViewById<TitleBar>(R.id.titleBar).setTitleContent(getString(R.string.post_edit))
            findViewById<TitleBar>(R.id.titleBar).setShowRight(true)
            findViewById<TitleBar>(R.id.titleBar).setRightDrawableResId(R.mipmap.title_more)
            findViewById<TitleBar>(R.id.titleBar).setRightClickListener {
                val info = viewModel.jobLiveData.value
                // The menu opens only after the job has loaded and has a display flag, because
                // PostPopupWindow is configured from that flag.
                if (info != null) {
                    info.display?.let {
                        popupWindow.setData(it).showPopupWindow()
                    }
                }
            }
        }
        //待遇面议
        findViewById<TextView>(R.id.tvNegotiable).setOnClickListener { view ->
            view.isSelected = !view.isSelected
            // Selected means the salary is negotiable, so the salary inputs are disabled and their
            // unit labels cleared.
            setEnable(!view.isSelected)
        }
        //保存/编辑
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            submit()
        }
        //期望职位
        findViewById<LinearLayout>(R.id.framePost).setOnClickListener {
            KeyboardUtils.close(this)
            // If the list has not arrived yet, the tap only shows a loading toast and requests the
            // list again. The user must tap again once it has loaded.
            if (sortViewModel.postListLiveData.value != null) {
                postOption.show()
            } else {
                toast(R.string.load_data)
                sortViewModel.getPostList()
            }
        }
        //工作性质
        findViewById<LinearLayout>(R.id.frameNature).setOnClickListener {
            KeyboardUtils.close(this)
            val info = sortViewModel.jobsNatureLiveData.value
            if (info != null) {
                // The type constant is passed with the data so that the shared popup reports which
                // field was picked.
                pickerPopupWindow.setData(ConstantType.Sort.QS_jobs_nature, info)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_jobs_nature)
            }
        }
        //期望地区
        findViewById<LinearLayout>(R.id.frameArea).setOnClickListener {
            KeyboardUtils.close(this)
            if (sortViewModel.areaListLiveData.value != null) {
                areaOption.show()
            } else {
                toast(R.string.load_data)
                sortViewModel.getDistrict()
            }
        }
        //学历要求
        findViewById<LinearLayout>(R.id.frameEducation).setOnClickListener {
            KeyboardUtils.close(this)
            val info = sortViewModel.educationLiveData.value
            if (info != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_education, info)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_education)
            }
        }
        //经验要求
        findViewById<LinearLayout>(R.id.frameExperience).setOnClickListener {
            KeyboardUtils.close(this)
            val info = sortViewModel.experienceLiveData.value
            if (info != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_experience, info)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_experience)
            }
        }
        //年龄要求
        findViewById<LinearLayout>(R.id.frameAge).setOnClickListener {
            KeyboardUtils.close(this)
            val info = sortViewModel.ageLiveData.value
            if (info != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_age, info)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_age)
            }
        }
        setForbid()
    }

    private fun setForbid() {
        // Assigning a new array replaces any filters already set on these fields with the emoji
        // filter alone.
        findViewById<EditText>(R.id.etName).filters = arrayOf<InputFilter>(ForbidEditText.EmojiInputFilter())
        findViewById<EditText>(R.id.etDesc).filters = arrayOf<InputFilter>(ForbidEditText.EmojiInputFilter())
    }

    /**
     * Changes only the salary inputs and their unit labels. It is called when the negotiable
     * toggle changes and from setEnableView.
     */
    private fun setEnable(enable: Boolean) {
        findViewById<EditText>(R.id.etSalaryStart).isEnabled = enable
        findViewById<EditText>(R.id.etSalaryEnd).isEnabled = enable
        findViewById<TextView>(R.id.tvSalaryStart).text =
            if (enable) getString(R.string.salary_unit_line) else ""
        findViewById<TextView>(R.id.tvSalaryEnd).text =
            if (enable) getString(R.string.salary_unit) else ""
    }

    /**
     * Copies a loaded job into the views and the id fields. The job's display flag decides whether
     * it can be edited: "1" shows the confirm button and enables the inputs, and any other value
     * hides the button and locks the form.
     */
    private fun fillUI(info: JobInfo) {
        findViewById<EditText>(R.id.etName).setText(info.jobs_name)
        // setSelection with the text length puts the cursor after the restored text; the same is
        // done for the other restored inputs.
        findViewById<EditText>(R.id.etName).setSelection(findViewById<EditText>(R.id.etName).length())
        postId = "${info.topclass}.${info.category}.${info.subclass}"
        findViewById<TextView>(R.id.tvPost).text = info.category_cn
        findViewById<TextView>(R.id.tvNature).text = info.nature_cn
        natureId = info.nature
        findViewById<TextView>(R.id.tvArea).text = info.district_cn
        areaId = info.district
        findViewById<EditText>(R.id.etSalaryStart).setText(info.minwage)
        findViewById<EditText>(R.id.etSalaryStart).setSelection(findViewById<EditText>(R.id.etSalaryStart).length())
        findViewById<EditText>(R.id.etSalaryEnd).setText(info.maxwage)
        findViewById<EditText>(R.id.etSalaryEnd).setSelection(findViewById<EditText>(R.id.etSalaryEnd).length())
        // A negotiable value of "1" selects the toggle, and setEnable then disables the salary
        // inputs to match.
        findViewById<TextView>(R.id.tvNegotiable).isSelected = info.negotiable == "1"
        setEnable(!findViewById<TextView>(R.id.tvNegotiable).isSelected)
        findViewById<TextView>(R.id.tvEducation).text = info.education_cn
        educationId = info.education
        findViewById<TextView>(R.id.tvExperience).text = info.experience_cn
        experienceId = info.experience
        // An empty minage leaves the age label as it is. "0" and "0" show 不限, and otherwise 18 and
        // 30, for example, show 18-30岁. The raw values are still stored below, so "0" and "0" are
        // sent back on submit.
        if (info.minage != "") {
            findViewById<TextView>(R.id.tvAge).text = if (info.minage == "0" && info.maxage == "0") {
                "不限"
            } else {
                "${info.minage}-${info.maxage}岁"
            }
        }
        minage = info.minage
        maxage = info.maxage
        findViewById<EditText>(R.id.etDesc).setText(info.contents)
        findViewById<EditText>(R.id.etDesc).setSelection(findViewById<EditText>(R.id.etDesc).length())
        findViewById<TextView>(R.id.tvConfirm).visibility =
            if (info.display == "1") View.VISIBLE else View.GONE
        setEnableView(info.display == "1")
    }

    /**
     * Locks or unlocks the form's inputs and picker rows. When unlocking, the salary inputs follow
     * the negotiable toggle again, so a negotiable job keeps them disabled.
     */
    private fun setEnableView(enable: Boolean) {
        findViewById<EditText>(R.id.etName).isEnabled = enable
        findViewById<LinearLayout>(R.id.framePost).isEnabled = enable
        findViewById<LinearLayout>(R.id.frameNature).isEnabled = enable
        findViewById<LinearLayout>(R.id.frameArea).isEnabled = enable
        findViewById<EditText>(R.id.etSalaryStart).isEnabled = enable
        findViewById<EditText>(R.id.etSalaryEnd).isEnabled = enable
        findViewById<LinearLayout>(R.id.frameSalary).isEnabled = enable
        findViewById<TextView>(R.id.tvNegotiable).isEnabled = enable
        findViewById<LinearLayout>(R.id.frameEducation).isEnabled = enable
        findViewById<LinearLayout>(R.id.frameExperience).isEnabled = enable
        findViewById<LinearLayout>(R.id.frameAge).isEnabled = enable
        findViewById<EditText>(R.id.etDesc).isEnabled = enable
        if (enable) setEnable(!findViewById<TextView>(R.id.tvNegotiable).isSelected)
    }

    /**
     * Callback from pickerPopupWindow. Items that are not SortInfo, and types not listed here, are
     * ignored.
     */
    private fun fillUI(type: String, item: IPickerViewData?) {
        if (item is SortInfo) {
            when (type) {
                ConstantType.Sort.QS_jobs_nature -> {
                    natureId = item.id
                    findViewById<TextView>(R.id.tvNature).text = item.value
                }
                ConstantType.Sort.QS_education -> {
                    educationId = item.id
                    findViewById<TextView>(R.id.tvEducation).text = item.value
                }
                ConstantType.Sort.QS_experience -> {
                    experienceId = item.id
                    findViewById<TextView>(R.id.tvExperience).text = item.value
                }
                ConstantType.Sort.QS_age -> {
                    // A null value leaves minage and maxage unchanged, while the label below is
                    // still set.
                    item.value?.let {
                        // "18-30岁" splits into ["18", "30", ""]. A value with no "-", such as
                        // "不限", clears both ages, so none is sent.
                        val ages = it.split("-", "岁")
                        minage = if (ages.size > 1) ages[0] else null
                        maxage = if (ages.size > 1) ages[1] else null
                    }
                    findViewById<TextView>(R.id.tvAge).text = item.value
                }
            }
        }
    }

    /**
     * Requests every lookup list up front so that pickers can usually open on the first tap;
     * results arrive through SortViewModel live data. The job itself is requested only when id is
     * set.
     */
    override fun initData() {
        sortViewModel.getSortList(ConstantType.Sort.QS_jobs_nature)
        sortViewModel.getSortList(ConstantType.Sort.QS_education)
        sortViewModel.getSortList(ConstantType.Sort.QS_experience)
        sortViewModel.getSortList(ConstantType.Sort.QS_age)
        sortViewModel.getPostList()
        sortViewModel.getDistrict()
        id?.let { viewModel.jobInfo(it) }
    }

    /**
     * Checks the fields in form order and stops at the first failure with a toast: name, post,
     * nature, area, salary unless negotiable, then description. Education, experience and age are
     * optional.
     */
    private fun submit() {

        val name = findViewById<EditText>(R.id.etName).text.toString().trim()
        if (name.isEmpty()) {
            toast("请输入${getString(R.string.post_name)}")
            return
        }
        // The length is counted after trimming, so "  A " fails here as a one-character name.
        if (name.length < 2) {
            toast("${getString(R.string.post_name)}至少输入两个字符")
            return
        }

        if (postId.isNullOrEmpty()) {
            toast("请选择职位")
            return
        }

        if (natureId.isNullOrEmpty()) {
            toast("请选择工作性质")
            return
        }

        if (areaId.isNullOrEmpty()) {
            toast("请选择地区")
            return
        }

        val start = findViewById<EditText>(R.id.etSalaryStart).text.toString().trim()
        val end = findViewById<EditText>(R.id.etSalaryEnd).text.toString().trim()
        if (!findViewById<TextView>(R.id.tvNegotiable).isSelected && (start.isEmpty() || end.isEmpty())) {
            toast("请输入${getString(R.string.post_salary)}")
            return
        }

        val desc = findViewById<EditText>(R.id.etDesc).text.toString().trim()
        if (desc.isEmpty()) {
            toast("请输入${getString(R.string.post_desc)}")
            return
        }
        // The keys are the request field names, and optional fields are added only when they hold
        // a value.
        val params = hashMapOf<String, String?>()
        if (!id.isNullOrEmpty()) {
            params["id"] = id
        }
        params["jobs_name"] = name
        params["jobcategory"] = postId
        params["nature"] = natureId
        params["district"] = areaId
        // A negotiable job sends only the flag. Otherwise both salary bounds are sent and the
        // negotiable key is left out.
        if (findViewById<TextView>(R.id.tvNegotiable).isSelected) {
            params["negotiable"] = "1" // 1 面议
        } else {
            params["minwage"] = start
            params["maxwage"] = end
        }
        if (!educationId.isNullOrEmpty()) {
            params["education"] = educationId
        }
        if (!experienceId.isNullOrEmpty()) {
            params["experience"] = experienceId
        }
        // Age is sent only as a pair. After picking a value without "-", both are null and neither
        // is sent.
        if (!minage.isNullOrEmpty() && !maxage.isNullOrEmpty()) {
            params["minage"] = minage
            params["maxage"] = maxage
        }
        params["contents"] = desc
        // Confirm stays disabled until modifyLiveData or refreshLiveData emits, so a second tap
        // cannot start another request in the meantime.
        findViewById<TextView>(R.id.tvConfirm).isEnabled = false
        // Entries with null values are dropped, and the rest are copied into a HashMap with
        // non-null values for addJob.
        viewModel.addJob(params.entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap(HashMap()))
    }

    override fun initObserver() {
        super.initObserver()
        // Read before the observers are registered. The picker observers below fill the option
        // views with display lists, while the click callbacks read ids from the matching raw
        // lists.
        id = intent.getStringExtra("EXTRA_KEY")
        sortViewModel.postUILiveData.observe(this) { data ->
            postOption.setPicker(data.firstUIList, data.secondUIList, data.thirdUIList)
        }
        sortViewModel.areaUIListLiveData.observe(this) { data ->
            areaOption.setPicker(data.provinceUIList, data.cityUIList, data.areaUIList)
        }
        // Each emitted job overwrites the whole form, including any edits not yet saved.
        viewModel.jobLiveData.observe(this) { info -> fillUI(info) }
        // Any result re-enables confirm. Add and delete finish the screen. Open and close set the
        // cached job's display to "1" or "2" in place and switch editing without reloading, so the
        // title menu later sees the new flag.
        viewModel.modifyLiveData.observe(this) {
            findViewById<TextView>(R.id.tvConfirm).isEnabled = true
            if (it == POST_ADD) {
                toast(if (id.isNullOrEmpty()) "发布成功" else "修改成功")
                finish()
            } else if (it == POST_DELETE) {
                toast("删除成功")
                finish()
            } else if (it == POST_OPEN) {
                toast("开启成功")
                viewModel.jobLiveData.value?.display = "1"
                findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
                setEnableView(true)
            } else if (it == POST_CLOSE) {
                toast("关闭成功")
                viewModel.jobLiveData.value?.display = "2"
                findViewById<TextView>(R.id.tvConfirm).visibility = View.GONE
                setEnableView(false)
            }
        }
        // Re-enables confirm whenever refreshLiveData emits, undoing the disabling done in submit.
        viewModel.refreshLiveData.observe(this) {
            findViewById<TextView>(R.id.tvConfirm).isEnabled = true
        }
    }
}
