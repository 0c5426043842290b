/*
 * Collects a job-seeking resume made of a typed name plus seven choices: post, area, wage,
 * education, experience, current status and job nature. Each choice is kept as an id field and
 * shown as text. initData asks SortViewModel for every option list up front. initObserver feeds
 * the two three-level lists into lazily built OptionsPickerViews, and the five flat lists share
 * one PickerPopupWindow whose callback, fillUI, routes each pick by its type string. submit checks
 * the fields in form order and then calls ResumeViewModel.addResume; the addResumeLiveData
 * observer marks Constant.create, posts a CreateEvent and closes the screen.
 */
package com.selrevio.talent.ui.complement

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.config.ConstantType.Sort
import com.selrevio.common.event.CreateEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.ui.main.MainActivity
import com.selrevio.talent.vm.ResumeViewModel
import com.selrevio.talent.vm.SortViewModel

import kotlinx.android.synthetic.main.activity_seek_info.*

import razerdp.util.KeyboardUtils

/**
 * 发布求职
 */
class PostSeekActivity : ViewModelActivity<ResumeViewModel>(R.layout.activity_seek_info) {

    /**
     * viewModel serves the base class and the resume submission, while sortViewModel supplies
     * every option list and its load messages.
     */
    override val viewModel: ResumeViewModel by viewModels()
    private val sortViewModel: SortViewModel by viewModels()

    /**
     * Each id stays null until its picker callback sets it, and a later pick overwrites it; submit
     * rejects any id that is null or empty.
     */
    private var postId: String? = null
    private var areaId: String? = null
    private var wageId: String? = null
    private var educationId: String? = null
    private var experienceId: String? = null
    private var statusId: String? = null
    private var natureId: String? = null

    override fun initUI(savedInstanceState: Bundle?) {
        // An EXTRA_KEY of 1 hides the back arrow and shows the title bar's right action, which
        // opens MainActivity; any other value, including the default 0, does the reverse.
        ivBack.visibility = if (intent.getIntExtra("EXTRA_KEY", 0) != 1) View.VISIBLE else View.GONE
        ivBack.setOnClickListener { onBackPressed() }
        titleBar.setShowRight(intent.getIntExtra("EXTRA_KEY", 0) == 1)
        titleBar.setRightClickListener {
            MainActivity.startActivity(this)
        }
        setOnClick()
        tvConfirm.setOnClickListener { submit() }
        setForbid()
    }

    /**
     * Built on first use. The callback indexes the raw postListLiveData tree, not the UI lists
     * given to setPicker, so both must share order and shape. The three level ids are joined with
     * dots, so ids 1, 12 and 105 give "1.12.105", but only the third-level name is shown.
     */
    private val postOption: OptionsPickerView<IPickerViewData> by lazy {
        OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            @SuppressLint("SetTextI18n")
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                sortViewModel.postListLiveData.value?.let {
                    val firstUIData = it[options1]
                    val secondUIData = firstUIData.jobList[option2]
                    val thirdUIData = secondUIData.jobList[options3]
                    postId = "${firstUIData.id}.${secondUIData.id}.${thirdUIData.id}"
                    tvPost.text = "${thirdUIData.categoryname}"
                }
            }
        }).setTitleText(getString(R.string.expect_post))
            .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
            .setCancelColor(ContextCompat.getColor(this, R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(this, R.color.R23))
            .build()
    }

    /**
     * Unlike the post picker, only the third-level id is kept. The text shows all three names
     * separated by spaces, ending in a trailing space.
     */
    private val areaOption: OptionsPickerView<IPickerViewData> by lazy {
        OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            @SuppressLint("SetTextI18n")
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                sortViewModel.areaListLiveData.value?.let {
                    val provinceUIData = it[options1]
                    val cityUIData = provinceUIData.areaList[option2]
                    val areaUIData = cityUIData.areaList[options3]
                    areaId = "${areaUIData.id}"
                    tvArea.text = "${provinceUIData.categoryname} ${cityUIData.categoryname} ${areaUIData.categoryname} "
                }
            }
        }).setTitleText(getString(R.string.company_area))
            .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
            .setCancelColor(ContextCompat.getColor(this, R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(this, R.color.R23))
            .build()
    }

    /**
     * Every frame follows one pattern: close the keyboard, then show the picker if its list has
     * loaded; otherwise toast and request the list again. A reload does not open the picker by
     * itself, so the user must tap again once the data arrives.
     */
    private fun setOnClick() {
        framePost.setOnClickListener {
            KeyboardUtils.close(this)
            sortViewModel.postListLiveData.value?.let {
                postOption.show()
            } ?: let {
                toast(R.string.load_data)
                sortViewModel.getPostList()
            }
        }
        frameArea.setOnClickListener {
            KeyboardUtils.close(this)
            sortViewModel.areaListLiveData.value?.let {
                areaOption.show()
            } ?: let {
                toast(R.string.load_data)
                sortViewModel.getDistrict()
            }
        }
        frameWage.setOnClickListener {
            KeyboardUtils.close(this)
            sortViewModel.wageLiveData.value?.let {
                // The type key tells the popup which list it holds, and the popup passes that key
                // back to fillUI with the chosen item.
                pickerPopupWindow.setData(Sort.QS_wage, it)
                pickerPopupWindow.showPopupWindow()
            } ?: let {
                toast(R.string.load_data)
                sortViewModel.getSortList(Sort.QS_wage)
            }
        }
        frameEducation.setOnClickListener {
            KeyboardUtils.close(this)
            sortViewModel.educationLiveData.value?.let {
                pickerPopupWindow.setData(Sort.QS_education, it)
                pickerPopupWindow.showPopupWindow()
            } ?: let {
                toast(R.string.load_data)
                sortViewModel.getSortList(Sort.QS_education)
            }
        }
        frameExperience.setOnClickListener {
            KeyboardUtils.close(this)
            sortViewModel.experienceLiveData.value?.let {
                pickerPopupWindow.setData(Sort.QS_experience, it)
                pickerPopupWindow.showPopupWindow()
            } ?: let {
                toast(R.string.load_data)
                sortViewModel.getSortList(Sort.QS_experience)
            }
        }
        frameStatus.setOnClickListener {
            KeyboardUtils.close(this)
            sortViewModel.statusLiveData.value?.let {
                pickerPopupWindow.setData(Sort.QS_current, it)
                pickerPopupWindow.showPopupWindow()
            } ?: let {
                toast(R.string.load_data)
                sortViewModel.getSortList(Sort.QS_current)
            }
        }
        frameNature.setOnClickListener {
            KeyboardUtils.close(this)
            sortViewModel.jobsNatureLiveData.value?.let {
                pickerPopupWindow.setData(Sort.QS_jobs_nature, it)
                pickerPopupWindow.showPopupWindow()
            } ?: let {
                toast(R.string.load_data)
                sortViewModel.getSortList(Sort.QS_jobs_nature)
            }
        }
    }

    /**
     * 获取排序数据
     */
    override fun initData() {
        // All seven requests start here. The click handlers refetch only a list whose LiveData is
        // still null.
        sortViewModel.getPostList()
        sortViewModel.getDistrict()
        sortViewModel.getSortList(Sort.QS_wage)
        sortViewModel.getSortList(Sort.QS_education)
        sortViewModel.getSortList(Sort.QS_experience)
        sortViewModel.getSortList(Sort.QS_current)
        sortViewModel.getSortList(Sort.QS_jobs_nature)
    }

    /**
     * 禁止输入表情
     */
    private fun setForbid() {
        // Names are capped at 15 characters, and emoji are filtered out.
        etName.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(15))
    }

    /**
     * One popup serves five frames, so the type string in its callback is the only thing that
     * tells fillUI which field to fill.
     */
    private val pickerPopupWindow: PickerPopupWindow by lazy {
        PickerPopupWindow(this) { type, item -> fillUI(type, item) }
    }

    /**
     * Items that are not SortInfo, and types outside the five sort keys, leave every field
     * unchanged.
     */
    private fun fillUI(type: String, item: IPickerViewData) {
        (item as? SortInfo)?.let { info ->
            if (type == Sort.QS_wage) {
                wageId = info.id
                tvWage.text = info.value
            } else if (type == Sort.QS_education) {
                educationId = info.id
                tvEducation.text = info.value
            } else if (type == Sort.QS_experience) {
                experienceId = info.id
                tvExperience.text = info.value
            } else if (type == Sort.QS_current) {
                statusId = info.id
                tvStatus.text = info.value
            } else if (type == Sort.QS_jobs_nature) {
                natureId = info.id
                tvNature.text = info.value
            }
        }
    }

    private fun submit() {
        val name = etName.text.toString().trim()
        // An empty name uses the field's own hint as the toast text. Only the first missing field
        // is reported, in the order the form lists them.
        if (name.isEmpty()) {
            toast(etName.hint.toString())
            return
        }
        if (postId.isNullOrEmpty()) {
            toast("请选择职位")
            return
        }
        if (areaId.isNullOrEmpty()) {
            toast("请选择地区")
            return
        }
        if (wageId.isNullOrEmpty()) {
            toast("请选择薪资")
            return
        }
        if (educationId.isNullOrEmpty()) {
            toast("请选择学历")
            return
        }
        if (experienceId.isNullOrEmpty()) {
            toast("请选择工作经验")
            return
        }
        if (statusId.isNullOrEmpty()) {
            toast("请选择当前状态")
            return
        }
        if (natureId.isNullOrEmpty()) {
            toast("请选择工作性质")
            return
        }
        // Each id was checked just above, so the !! assertions do not throw here. Note the key
        // mapping: postId is sent as intention_jobs_id and areaId as district.
        viewModel.addResume(hashMapOf(
            "fullname" to name,
            "intention_jobs_id" to postId!!,
            "district" to areaId!!,
            "wage" to wageId!!,
            "education" to educationId!!,
            "experience" to experienceId!!,
            "current" to statusId!!,
            "nature" to natureId!!
        ))
    }

    override fun initObserver() {
        super.initObserver()
        // The first emission also builds the lazy picker if no click has built it yet. Later
        // emissions replace its lists.
        sortViewModel.areaUIListLiveData.observe(this, Observer { data ->
            areaOption.setPicker(data.provinceUIList, data.cityUIList, data.areaUIList)
        })
        sortViewModel.postUILiveData.observe(this, Observer { data ->
            postOption.setPicker(data.firstUIList, data.secondUIList, data.thirdUIList)
        })
        // Null or blank messages from the sort requests are not shown.
        sortViewModel.messageLiveData.observe(this, Observer { message ->
            if (!message.isNullOrBlank()) showMessage(message)
        })
        // Any emission is treated as success, since its value is never read. The flag and the
        // LiveDataBus event are set before finish(), so subscribers see them after this screen
        // closes.
        viewModel.addResumeLiveData.observe(this, Observer {
            toast("保存成功")
            Constant.create = "1"
            LiveDataBus.post(CreateEvent())
            finish()
        })
    }

    companion object {
        /**
         * The type defaults to 0, which keeps the back arrow visible. singleTop is applied to the
         * launch intent.
         */
        fun startActivity(context: Context, type: Int = 0) {
            context.startActivity(Intent(context, PostSeekActivity::class.java).singleTop().apply {
                putExtra("EXTRA_KEY", type)
            })
        }
    }

}
