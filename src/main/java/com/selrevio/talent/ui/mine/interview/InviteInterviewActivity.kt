/*
 * Collects the details of an interview invitation for one resume and sends them through
 * PersonViewModel. The four intent extras fill the header and resume_id, and EXTRA_KEY also keys
 * the job list load. initData puts a fresh InterviewSave draft in saveInterviewLiveData, and the
 * pickers, the time picker and the user info observer each write their fields into it. Every write
 * uses ?., so nothing is stored while the draft is null. interviewSave checks the required fields,
 * then sends only the non-null fields as a map.
 */
package com.selrevio.talent.ui.mine.interview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.ConstantType.Sort
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.entity.interview.InterviewSave
import com.selrevio.talent.entity.mine.InterviewJobs
import com.selrevio.talent.popup.JobsPickerPopupWindow
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.vm.MineViewModel
import com.selrevio.talent.vm.PersonViewModel
import com.selrevio.talent.vm.SortViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import razerdp.util.KeyboardUtils

/**
 * @description：邀请面试
 */
class InviteInterviewActivity : ViewModelActivity<PersonViewModel>(R.layout.activity_invite_interview) {

    companion object {

        /**
         * EXTRA_KEY is used twice: as resume_id in fillUI() and as the argument to
         * sortViewModel.interviewJobs.
         */
        fun startActivity(context: Context, id: String, name: String, jobPosts: String, age: String) {
            context.startActivity(Intent(context, InviteInterviewActivity::class.java).singleTop().apply {
                putExtra("EXTRA_KEY", id)
                putExtra("EXTRA_KEY_SECOND", name)
                putExtra("EXTRA_KEY_THIRD", jobPosts)
                putExtra("EXTRA_KEY_FOUR", age)
            })
        }
    }

    /**
     * Built on first use. Its callback passes the chosen item to fillUI(type, item), which picks
     * the branch by the type string.
     */
    private val pickerPopupWindow by lazy {//单选弹框
        PickerPopupWindow(this) { type, item -> fillUI(type, item) }
    }

    /**
     * Stores the chosen job on the label and in jobs_id. Items that are not InterviewJobs are
     * ignored.
     */
    private val jobsPickerPopupWindow by lazy {//职位
        JobsPickerPopupWindow(this) { item ->
            (item as? InterviewJobs)?.let {
                findViewById<TextView>(R.id.tvPosition).text = it.jobs_name
                viewModel.saveInterviewLiveData.value?.jobs_id = it.id
            }
        }
    }

    /**
     * Has minute precision and no seconds, and serves both the label text and the parse back to a
     * timestamp.
     */
    internal val datePattern = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
    internal var timeDate = ""

    /**
     * The lower bound is set to the current year through minute. Seconds are left as getInstance
     * set them, and the end bound is open.
     */
    internal val timeSelectionPicker: TimePickerView by lazy {
        val startDate = Calendar.getInstance()
        startDate.set(
            startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH),
            startDate.get(Calendar.DATE),
            startDate.get(Calendar.HOUR_OF_DAY),
            startDate.get(Calendar.MINUTE)
        )
        // In the setType array, the five true flags show year, month, day, hour and minute, and
        // the false flag hides seconds.
        TimePickerBuilder(this,  OnTimeSelectListener { date: Date?, _: View? ->
            val time = datePattern.parse(datePattern.format(date as Date)).time
            val calendar = Calendar.getInstance()
            if (time > calendar.timeInMillis) {
                timeSelectionPicker.dismiss()
                timeDate = datePattern.format(date)
                findViewById<TextView>(R.id.tvTime).text = datePattern.format(date)
                // Stored as whole Unix seconds, so 90,000 ms is written as "90".
                viewModel.saveInterviewLiveData.value?.interview_time = (datePattern.parse(timeDate).time / 1000).toString()

            } else showMessage("不能小于当前时间")

        })//选中事件回调
            .setTitleColor(getColor(R.color.B23))
            .setSubmitColor(getColor(R.color.R23))
            .setCancelColor(getColor(R.color.BCB))
            .setRangDate(startDate, null)
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setTitleText(getString(R.string.interview_time))
            .build()
    }

    private val sortViewModel by viewModels<SortViewModel>()
    private val mineModel by viewModels<MineViewModel>()
    override val viewModel: PersonViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)

        // The SMS switch starts on. Only its selected state is read, at submit, as sms_notice "1"
        // or "0".
        findViewById<ImageView>(R.id.ivSwitch).isSelected = true
        findViewById<ImageView>(R.id.ivSwitch).setOnClickListener {
            findViewById<ImageView>(R.id.ivSwitch).isSelected = !findViewById<ImageView>(R.id.ivSwitch).isSelected
        }

        // When the names are not loaded yet, it shows a loading toast and requests them again.
        // This branch does not open the popup, so the user has to tap again.
        findViewById<LinearLayout>(R.id.frameInterviewName).setOnClickListener {
            KeyboardUtils.close(this)
            sortViewModel.interviewNameLiveData.value?.let {
                pickerPopupWindow.setData(Sort.QS_interview_name, it)
                pickerPopupWindow.showPopupWindow()
            } ?: let {
                toast(R.string.load_data)
                sortViewModel.getSortList(Sort.QS_interview_name)
            }
        }

        // Same fallback as the name picker, but the job list is reloaded by the resume id in
        // EXTRA_KEY.
        findViewById<LinearLayout>(R.id.framePosition).setOnClickListener {
            KeyboardUtils.close(this)
            sortViewModel.interviewJobsLiveData.value?.let {
                jobsPickerPopupWindow.setData(getString(R.string.interview_position), it)
                jobsPickerPopupWindow.showPopupWindow()
            } ?: let {
                toast(R.string.load_data)
                intent.getStringExtra("EXTRA_KEY")?.let { sortViewModel.interviewJobs(it) }
            }
        }

        // The picker is built on the first tap.
        findViewById<LinearLayout>(R.id.frameTime).setOnClickListener {
            timeSelectionPicker.show()
        }

        findViewById<TextView>(R.id.tvSendInvitation).setOnClickListener {
            interviewSave()
        }
    }

    /**
     * The draft must exist before fillUI(), or resume_id is dropped. Three loads are then started,
     * and their results arrive through LiveData.
     */
    override fun initData() {
        viewModel.saveInterviewLiveData.value = InterviewSave()
        fillUI()
        sortViewModel.getSortList(Sort.QS_interview_name)
        intent.getStringExtra("EXTRA_KEY")?.let { sortViewModel.interviewJobs(it) }
        mineModel.userInfo()
    }

    /**
     * If EXTRA_KEY is missing, resume_id stays null and is left out of the request.
     */
    fun fillUI(){
        findViewById<TextView>(R.id.tvName).text = intent.getStringExtra("EXTRA_KEY_SECOND")
        findViewById<TextView>(R.id.tvJobPosts).text = intent.getStringExtra("EXTRA_KEY_THIRD")
        findViewById<TextView>(R.id.tvAge).text = intent.getStringExtra("EXTRA_KEY_FOUR")
        viewModel.saveInterviewLiveData.value?.resume_id = intent.getStringExtra("EXTRA_KEY")
    }

    /**
     * Only SortInfo items are handled. The QS_jobs branch sets just the label and leaves jobs_id
     * unchanged.
     */
    internal fun fillUI(type: String, item: IPickerViewData?) {
        (item as? SortInfo)?.let {
            if (type == Sort.QS_interview_name) {
                findViewById<TextView>(R.id.tvInterviewName).text = it.value
                viewModel.saveInterviewLiveData.value?.interview_name = it.value
            } else if (type == Sort.QS_jobs) {
                findViewById<TextView>(R.id.tvPosition).text = it.value
            }
        }
    }

    override fun initObserver() {
        super.initObserver()
        mineModel.userLiveData.observe(this) {
            // Without a company on the user record, address, contact and telephone stay null and
            // are left out of the request.
            it.company?.let { company ->
                val address = "${company.province_city_cn ?: ""}${company.address ?: ""}"
                // A null part becomes empty, so province_city_cn "X" with a null address gives
                // "X".
                findViewById<TextView>(R.id.tvAddress).text = address
                findViewById<TextView>(R.id.tvContact).text = company.contact
                findViewById<TextView>(R.id.tvContactMobile).text = company.telephone

                viewModel.saveInterviewLiveData.value?.address = address
                viewModel.saveInterviewLiveData.value?.contact = company.contact
                viewModel.saveInterviewLiveData.value?.telephone = company.telephone
            }
        }
        // Any emission counts as success, and the screen closes.
        viewModel.interviewSaveLiveData.observe(this) {
            showMessage("邀请成功")
            finish()
        }
    }

    /**
     * The checks run in a fixed order: time, then name, then job. Only the first missing field is
     * shown. Notes and the SMS flag are read from the views only here.
     */
    private fun interviewSave() {
        viewModel.saveInterviewLiveData.value?.let {
            if (it.interview_time.isNullOrEmpty()) {
                toast("请选择面试时间")
                return
            }
            if (it.interview_name.isNullOrEmpty()) {
                toast("请选择面试名称")
                return
            }
            if (it.jobs_id.isNullOrEmpty()) {
                toast("请选择面试职位")
                return
            }

            it.notes = findViewById<EditText>(R.id.etRemarks).text.toString()
            it.sms_notice = if (findViewById<ImageView>(R.id.ivSwitch).isSelected) "1" else "0"
            // mapNotNull drops null values, so a null telephone means the key is not sent at all.
            // Empty notes "" are kept.
            viewModel.interviewSave(
                hashMapOf(
                    "jobs_id" to it.jobs_id,
                    "interview_name" to it.interview_name,
                    "interview_time" to it.interview_time,
                    "address" to it.address,
                    "contact" to it.contact,
                    "telephone" to it.telephone,
                    "resume_id" to it.resume_id,
                    "notes" to it.notes,
                    "sms_notice" to it.sms_notice
                ).entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
            )
        }
    }
}
