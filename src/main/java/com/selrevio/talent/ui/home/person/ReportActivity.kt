/*
 * Lets a user report a resume or a job. The caller passes a target id and a type flag through
 * startActivity, and that flag chooses resume or job handling in every step. initData asks
 * SortViewModel for the matching list of report reasons. Tapping the reason row shows that list in
 * PickerPopupWindow, and picking a reason calls fillUI, which stores typeId. The confirm button
 * checks the input, sends a map to PersonViewModel, and the reportLiveData observer then toasts
 * and closes the screen.
 */
package com.selrevio.talent.ui.home.person

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.vm.PersonViewModel
import com.selrevio.talent.vm.SortViewModel
import razerdp.util.KeyboardUtils

class ReportActivity : ViewModelActivity<PersonViewModel>(R.layout.activity_report) {

    /**
     * Target resume or job id, read from EXTRA_KEY in initUI.
     */
    private var id: String? = null
    /**
     * Id of the chosen report reason. It stays null until fillUI runs, and submitReport refuses to
     * send while it is null or empty.
     */
    private var typeId: String? = null

    /**
     * Created on first use, when the reason row is tapped. The callback routes the picked item
     * into fillUI.
     */
    private val pickerPopupWindow by lazy {
        PickerPopupWindow(this) { type: String, item: IPickerViewData -> fillUI(type, item) }
    }

    override val viewModel: PersonViewModel by viewModels()
    private val sortViewModel: SortViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        id = intent?.getStringExtra("EXTRA_KEY")
        findViewById<LinearLayout>(R.id.frameReason).setOnClickListener {
            KeyboardUtils.close(this)
            // Inside apply, this is the current reason list. A null value means the request from
            // initData has not delivered yet.
            sortViewModel.reportLiveData.value.apply {
                if (this != null) {
                    // 0 reports a resume, anything else reports a job
                    if (intent.getIntExtra("EXTRA_KEY_SECOND", 0) == 0) {
                        pickerPopupWindow.setData(
                            ConstantType.Sort.QS_resume_reporttype, this
                        )
                    } else {
                        pickerPopupWindow.setData(
                            ConstantType.Sort.QS_jobs_reporttype, this
                        )
                    }

                    pickerPopupWindow.showPopupWindow()
                } else {
                    toast(R.string.load_data)
                    // Asks for the list again with the same type flag, so a later tap can show the
                    // picker.
                    if (intent.getIntExtra("EXTRA_KEY_SECOND", 0) == 0) {
                        sortViewModel.getSortList(ConstantType.Sort.QS_resume_reporttype)
                    } else {
                        sortViewModel.getSortList(ConstantType.Sort.QS_jobs_reporttype)
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            submitReport()
        }
    }

    /**
     * Items that are not SortInfo are ignored. A type other than the two report constants leaves
     * typeId and the label unchanged.
     */
    private fun fillUI(type: String, item: IPickerViewData) {
        (item as? SortInfo)?.let {
            when (type) {
                ConstantType.Sort.QS_resume_reporttype -> {
                    typeId = it.id
                    findViewById<TextView>(R.id.tvName).text = it.value
                }
                ConstantType.Sort.QS_jobs_reporttype -> {
                    typeId = it.id
                    findViewById<TextView>(R.id.tvName).text = it.value
                }
            }
        }
    }

    override fun initData() {
        if (intent.getIntExtra("EXTRA_KEY_SECOND", 0) == 0) {
            sortViewModel.getSortList(ConstantType.Sort.QS_resume_reporttype)
        } else {
            sortViewModel.getSortList(ConstantType.Sort.QS_jobs_reporttype)
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Any emitted value is treated as success, because the observer does not inspect the
        // value.
        viewModel.reportLiveData.observe(this, Observer {
            toast("提交成功")
            finish()
        })
    }

    private fun submitReport() {
        // Blocks sending until a reason has been picked through fillUI.
        if (typeId.isNullOrEmpty()) {
            toast("请选择举报原因")
            return
        }
        // Trimmed, so a description of only spaces counts as empty and is rejected.
        val content = findViewById<EditText>(R.id.etDesc).text.toString().trim()
        if (content.isEmpty()) {
            toast("请填写内容")
            return
        }
        if (intent.getIntExtra("EXTRA_KEY_SECOND", 0) == 0) {
            // id can be null if the activity was started without EXTRA_KEY. The map then carries an
            // empty resume_id.
            val args = hashMapOf(
                "resume_id" to (id ?: ""),
                "report_type" to (typeId ?: ""),
                "content" to content
            )
            viewModel.resumeReport(args)
        } else {
            val args = hashMapOf(
                "job_id" to (id ?: ""),
                "report_type" to (typeId ?: ""),
                "content" to content
            )
            viewModel.jobsReport(args)
        }
    }

    companion object {
        /**
         * A type of 0 selects resume reporting. Any other value selects job reporting, matching
         * the checks on EXTRA_KEY_SECOND elsewhere.
         */
        fun startActivity(context: Context, id: String, type: Int) {
            val intent = Intent(context, ReportActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", id)
            intent.putExtra("EXTRA_KEY_SECOND", type)
            context.startActivity(intent)
        }
    }
}
