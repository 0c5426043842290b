/*
 * Lets the user pick a psychological evaluation type for a candidate and invite them to it over
 * the web socket. The candidate's ResumeInfo arrives as an intent extra and is read in
 * initObserver. The type list comes from TestsViewModel and is shown in a picker, and choosing an
 * item stores its id and title. Confirm calls chatInvite, and when createCodeLiveData delivers a
 * code, a message stamped with mCTime is sent. The screen closes once the chat list reports an
 * entry carrying that same timestamp.
 */
package com.selrevio.talent.ui.tests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.getCTime
import com.selrevio.common.extension.single
import com.selrevio.common.extension.toast
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.common.websocket.MESSAGE_TYPE_EVALUATION
import com.selrevio.talent.R
import com.selrevio.talent.entity.find.CreateQrCode
import com.selrevio.talent.entity.find.Psychological
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.message.IContent
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.vm.ChatViewModel
import com.selrevio.talent.vm.TestsViewModel
import kotlinx.android.synthetic.main.activity_evaluation.*

class EvaluationActivity : ViewModelActivity<TestsViewModel>(R.layout.activity_evaluation) {

    companion object {
        /**
         * The extra key must match the one initObserver reads back with getSerializableExtra.
         */
        fun startActivity(context: Context, resumeInfo: ResumeInfo) {
            context.startActivity(Intent(context, EvaluationActivity::class.java).single().apply {
                putExtra("EXTRA_KEY", resumeInfo)
            })
        }
    }

    // Built on first use, and every picker selection is routed to fillUI.
    private val pickerPopupWindow by lazy {
        PickerPopupWindow(this) { type: String, item: IPickerViewData ->
            fillUI(type, item)
        }
    }
    override val viewModel by viewModels<TestsViewModel>()
    private val chatViewModel by viewModels<ChatViewModel>()
    private var psyId: String? = null
    private var psyDesc: String? = null
    // Computed once, so the timestamp sent with the invitation is the same value later matched in
    // the modify-list observer to detect success.
    private val mCTime by lazy { getCTime() }
    private var resumeInfo: ResumeInfo? = null

    override fun initUI(savedInstanceState: Bundle?) {
        tvName.text = resumeInfo?.fullname
        frameType.setOnClickListener {
            // If the type list has not loaded yet, the code asks for it again and shows a loading
            // toast instead of opening an empty picker.
            viewModel.psychologicalListLiveData.value?.list?.let {
                pickerPopupWindow.setData(ConstantType.Sort.QS_evaluation_type, it)
                pickerPopupWindow.showPopupWindow()
            } ?: kotlin.run {
                toast(R.string.load_data)
                viewModel.psychologicalList()
            }
        }
        tvConfirm.setOnClickListener {
            // Without a chosen type nothing is sent, and if resumeInfo has no uid, the tap does
            // nothing at all.
            if (psyId.isNullOrEmpty()) return@setOnClickListener toast("请选择测评类型")
            resumeInfo?.uid?.let {
                psyId?.let { psyId ->
                    val params = hashMapOf<String, String>(
                        "psy_id" to psyId,
                        "uid" to it
                    )
                    viewModel.chatInvite(params)
                }
            }
        }
    }

    fun fillUI(type: String, item: IPickerViewData) {
        (item as? Psychological)?.let {
            tvType.text = it.title
            psyDesc = it.title
            psyId = it.id
        }
    }

    override fun initData() {
        viewModel.psychologicalList()
    }

    override fun initObserver() {
        super.initObserver()
        resumeInfo = intent.getSerializableExtra("EXTRA_KEY") as? ResumeInfo
        viewModel.createCodeLiveData.observe(this@EvaluationActivity) { codes: CreateQrCode ->
            resumeInfo?.uid?.let {
                JWebSocketService.getInstance().sendMessage(
                    it, "为快速了解，企业邀请您进行《${psyDesc}》，请在邀请后48小时内开始心理测评",
                    MESSAGE_TYPE_EVALUATION, mCTime, psyDesc, codes.url
                )
            }
        }
        // Registers this candidate's uid, presumably so chatViewModel reports message changes for
        // that conversation.
        resumeInfo?.uid?.let { chatViewModel.addListener(it) }
        chatViewModel.modifyListLiveData.observe(this@EvaluationActivity) { iContents: List<IContent> ->
            // the socket thread adds to this list: walk a copy taken under its lock
            synchronized(iContents) { iContents.toList() }.forEach {
                // Only the entry whose c_timest equals mCTime counts as the invitation sent from
                // this screen.
                if (it.c_timest == mCTime) {
                    toast("邀请成功")
                    finish()
                }
            }
        }
    }
}
