/*
 * Shows the resume file attached to the resume held by the activity-scoped ResumeViewModel, and
 * lets the user replace or delete it. Tapping upload first asks for storage permission, then opens
 * the document picker. A picked file under the size limit is uploaded, and the photoLiveData
 * observer shows it and keeps its returned path. Confirm saves that name and path against the
 * resume id. A long press opens a tips popup whose action either clears an unsaved upload locally
 * or asks the server to delete the stored file.
 */
package com.selrevio.talent.ui.mine.resume

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.UriUtils
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.ResumeModifyEvent
import com.selrevio.common.extension.toast
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.common.util.FileUtils
import com.selrevio.talent.R
import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.vm.ResumeViewModel
import kotlinx.android.synthetic.main.fragment_resume_annex.*

class AnnexFragment : ViewModelFragment<ResumeViewModel>(R.layout.fragment_resume_annex) {

    // Shared with the host activity, so resumeLiveData already holds the resume loaded there.
    override val viewModel: ResumeViewModel by activityViewModels()
    // Assigned in initRequest, which must have run before the upload button is tapped.
    private lateinit var fileLauncher: RequestLauncherWrapper
    private var fileName: String? = null
    private var filePath: String? = null
    // Set once a file passes the size check and never reset here, so after any pick the popup only
    // clears locally.
    private var isUpload: Boolean = false

    override fun initUI(savedInstanceState: Bundle?) {
        tvUpload.setOnClickListener {
            fileLauncher.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
        }
        frameResume.setOnLongClickListener {
            popupTips.setData(0).showPopupWindow()
            true
        }
        tvConfirm.setOnClickListener { submit() }
        // Only the value present now is read, so a resume that loads later does not update these
        // views.
        viewModel.resumeLiveData.value?.let {
            with(frameResume) {
                isGone = it.word_resume.isNullOrEmpty()
            }
            with(tvUpload) {
                isVisible = it.word_resume.isNullOrEmpty()
            }
            when (it.word_resume_type) {
                "pdf" -> ivPdf.setImageResource(R.mipmap.pdf_bg)
                else -> ivPdf.setImageResource(R.mipmap.doc_bg)
            }
            tvPdfName.text = it.word_resume_title
            // The stored time is in seconds and is scaled to milliseconds, e.g. 1600000000 becomes
            // 1600000000000.
            tvPdfTime.text = "上传于：" + it.word_resume_addtime?.let { time ->
                TimeUtils.millis2String(time * 1000, "yyyy-MM-dd HH:mm")
            }
        }
    }

    private fun selectFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // The result arrives in onActivityResult, which checks only the result code and not this
        // request code 1.
        startActivityForResult(intent, 1)
    }

    private fun submit() {
        val id = viewModel.resumeLiveData.value?.id
        // Without the resume id there is nothing to attach the file to.
        if (id.isNullOrEmpty()) {
            toast("简历获取失败,请刷新页面")
            return
        }
        // filePath is only set after the upload response arrives, so confirming during an upload
        // shows the prompt instead.
        if (!fileName.isNullOrEmpty() && !filePath.isNullOrEmpty()) {
            val map = hashMapOf("pid" to id, "word_resume_title" to fileName!!, "word_resume" to filePath!!)
            viewModel.saveAnnex(map)
            return
        }
        toast("请上传文件")
    }

    override fun initData() {
    }

    override fun initRequest() {
        fileLauncher = createPermissionLauncher({
            selectFile()
        }, {
            showMessage(R.string.permission_deny)
        })
    }

    override fun initObserver() {
        super.initObserver()
        // Fires when an upload finishes; the name comes from the picked file and the time is the
        // device's current time.
        viewModel.photoLiveData.observe(this) {
            tvPdfName.text = fileName
            when (it.file_type) {
                "pdf" -> ivPdf.setImageResource(R.mipmap.pdf_bg)
                else -> ivPdf.setImageResource(R.mipmap.doc_bg)
            }
            tvPdfTime.text = "上传于：" + TimeUtils.millis2String(
                System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm"
            )
            tvUpload.isGone = true
            frameResume.isVisible = true
            filePath = it.path
        }
        // Runs after a server-side delete; ResumeModifyEvent lets other observers of LiveDataBus
        // refresh the resume.
        viewModel.delWordResumeLiveData.observe(this) {
            tvPdfTime.text = ""
            tvUpload.isVisible = true
            tvPdfName.text = ""
            frameResume.isGone = true
            LiveDataBus.post(ResumeModifyEvent())
        }
    }

    private val popupTips: TipsPopupWindow by lazy {
        TipsPopupWindow(requireContext()) {
            // A freshly uploaded file that was not saved yet is only cleared locally
            if (isUpload) {
                tvPdfTime.text = ""
                tvUpload.isVisible = true
                tvPdfName.text = ""
                // Blank name and path make a later submit show the upload prompt.
                filePath = ""
                fileName = ""
                frameResume.isGone = true
                showMessage("删除成功")
            } else viewModel.delWordResume(viewModel.resumeLiveData.value?.id ?: "")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or missing Uri leaves all state unchanged.
        if (resultCode == Activity.RESULT_OK) data?.data?.let {
            var file = UriUtils.uri2File(it)
            file?.let { file ->
                if (FileUtils.getFileOrFilesSize(file.path, 3) < 2) {
                    fileName = file.name
                    isUpload = true
                    file.path?.let { path ->
                        UploadEntity(path = path)
                            .let {
                                // Sends a one-item list under the word_resume key; the result
                                // returns through photoLiveData.
                                viewModel.uploadResume(arrayListOf(it), "word_resume")
                            }
                    }
                } else {
                    showMessage("文件不能大于2M")
                }
            }
        }
    }
}
