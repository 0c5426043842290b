/*
 * Lets the user cancel an interview by picking a reason from a list and optionally typing extra
 * text. initData loads the reason list from SortViewModel, using the company or the personal
 * category depending on Constant.userType. Picking an item stores its id in reasonId and shows its
 * text in tvReason. Confirm needs a shown reason and a yes from the prompt popup, then sends a
 * status map through InterviewViewModel. The screen closes when modifyLiveData emits.
 */
package com.selrevio.talent.ui.mine.interview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.popup.TalkPopupWindow
import com.selrevio.talent.vm.InterviewViewModel
import com.selrevio.talent.vm.SortViewModel
import kotlinx.android.synthetic.main.activity_interview_cancel.*
import razerdp.util.KeyboardUtils

/***
 * 取消面试
 */
class InterviewCancelActivity: ViewModelActivity<InterviewViewModel>(R.layout.activity_interview_cancel) {

    //选择取消原因
    private val pickerPopupWindow by lazy { PickerPopupWindow(this) { type, item ->
            fillUI(type, item)
        }
    }

    //提示Popup
    private val cancelPopup by lazy { TalkPopupWindow(this) {
            // The request is sent only from this confirm callback, so it always waits for the
            // user's yes.
            setInterviewStatus()
        }
    }

    override val viewModel by viewModels<InterviewViewModel>()

    private val sortViewModel by viewModels<SortViewModel>()

    companion object {
        //邀请ID
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, InterviewCancelActivity::class.java).singleTop()
            // setInterviewStatus reads the id back under this same key and sends nothing if it is
            // absent.
            intent.putExtra("EXTRA_KEY", id)
            context.startActivity(intent)
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        //选择原因
        frameReason.setOnClickListener {
            KeyboardUtils.close(this)
            // Only a userType of "1" uses the QS_company_cancel_interview category. Any other
            // value, including an unset one, falls to QS_cancel_interview.
            if (Constant.userType == "1") {
                // Both branches read the same interviewCancelLiveData; only the category key
                // passed to the picker and the request differs.
                val sortList = sortViewModel.interviewCancelLiveData.value
                if (null != sortList) {
                    pickerPopupWindow.setData(ConstantType.Sort.QS_company_cancel_interview, sortList)
                    pickerPopupWindow.showPopupWindow()
                } else {
                    // The picker does not open by itself once data arrives, so the user must tap
                    // again.
                    toast(R.string.load_data)
                    sortViewModel.getSortList(ConstantType.Sort.QS_company_cancel_interview)
                }
            } else {
                val sortList = sortViewModel.interviewCancelLiveData.value
                if (null != sortList) {
                    pickerPopupWindow.setData(ConstantType.Sort.QS_cancel_interview, sortList)
                    pickerPopupWindow.showPopupWindow()
                } else {
                    toast(R.string.load_data)
                    sortViewModel.getSortList(ConstantType.Sort.QS_cancel_interview)
                }
            }
        }
        //确定
        tvConfirm.setOnClickListener {
            val reason = tvReason.text.toString()
            // The check reads the shown text, not reasonId. A reason only gets shown through
            // fillUI, which sets both.
            if (reason.isEmpty()) {
                toast("请选择取消原因")
                return@setOnClickListener
            }
            cancelPopup.setConfirm("是否确认取消本次面试？").showPopupWindow()
        }
    }

    /**
     * Set when a reason is picked and sent as cancel_cause.
     */
    private var reasonId: String? = null
    private fun fillUI(type: String, item: IPickerViewData) {
        // Items that are not SortInfo are ignored, leaving the earlier choice in place.
        val sortInfo = item as? SortInfo ?: return
        // Both known categories set the same two fields. Any other type changes nothing.
        when(type) {
            //面试邀约拒绝理由
            ConstantType.Sort.QS_cancel_interview -> {
                reasonId = sortInfo.id
                tvReason.text = sortInfo.value
            }
            //企业拒访理由
            ConstantType.Sort.QS_company_cancel_interview -> {
                reasonId = sortInfo.id
                tvReason.text = sortInfo.value
            }
        }
    }

    override fun initData() {
        if (Constant.userType == "1") {
            sortViewModel.getSortList(ConstantType.Sort.QS_company_cancel_interview)
        } else {
            sortViewModel.getSortList(ConstantType.Sort.QS_cancel_interview)
        }
    }

    override fun initObserver() {
        super.initObserver()
        //取消成功回调
        viewModel.modifyLiveData.observe(this, { position ->
            toast("取消成功")
            // Finishes on any emitted value; the emitted position is not used.
            finish()
        })
    }

    //设置面试状态
    private fun setInterviewStatus() {
        val id = intent.getStringExtra("EXTRA_KEY") ?: return
        val map = hashMapOf("id" to id, "status" to "4")
        // cancel_cause is left out of the map while reasonId is still null.
        reasonId?.let { map["cancel_cause"] = it }
        val other = etOther.text.toString()
        // The text is not trimmed, so input of only spaces is still sent as cancel_other.
        if (other.isNotEmpty()) {
            map["cancel_other"] = other
        }
        viewModel.setInterviewStatus(map)
    }
}
