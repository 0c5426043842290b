package com.selrevio.talent.ui.mine.resume

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.ConstantType
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.ResumeModifyEvent
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.vm.ResumeViewModel

class ResumeModifyActivity : ViewModelActivity<ResumeViewModel>(R.layout.activity_resume_modify) {

    override val viewModel: ResumeViewModel by viewModels()

    private val resumeInfoFragment by lazy { ResumeInfoFragment() }

    private val seekIntentFragment by lazy { SeekIntentFragment() }

    private val selfDescFragment by lazy { SelfDescFragment() }

    private val experienceFragment by lazy { ExperienceFragment() }

    private val projectFragment by lazy { ProjectFragment() }

    private val educationFragment by lazy { EducationFragment() }

    private val trainFragment by lazy { TrainFragment() }

    private val certificateFragment by lazy { CertificateFragment() }

    private val languageFragment by lazy { LanguageFragment() }

    private val tagFragment by lazy { TagFragment() }

    private val photoFragment by lazy { PhotoFragment() }

    private val annexFragment by lazy { AnnexFragment() }

    override fun initUI(savedInstanceState: Bundle?) {
        // A missing or non-ResumeInfo extra leaves the view model's resume as null instead of
        // throwing.
        viewModel.resumeLiveData.value = (intent.getSerializableExtra("EXTRA_KEY_SECOND") as? ResumeInfo)
        viewModel.id = intent?.getStringExtra("EXTRA_KEY_THIRD")
        val type = intent?.getIntExtra("EXTRA_KEY", 0) ?: 0
        findViewById<TitleBar>(R.id.titleBar).setTitleContent(getTitle(type))
        showFragment(type)
        // 判断是否需要显示删除按钮
        if (intent?.getStringExtra("EXTRA_KEY_THIRD") == null || type == 11) {
            // 不显示
        } else {
            // The delete button appears only when an item id was passed in and the section is not
            // the tag list (type 11).
            findViewById<TitleBar>(R.id.titleBar).setShowRight(true)
        }
        findViewById<TitleBar>(R.id.titleBar).setRightClickListener {
            // 删除
            tipsPopupWindow.setContent("是否确认删除该${getTitle(type)}？", 0).showPopupWindow()
        }
        findViewById<TitleBar>(R.id.titleBar).setLeftClickListener {
            // Unsaved edits need confirmation before leaving. The title bar back button and the
            // system back key share this rule.
            if (viewModel.isUpdate) {
                backPopupWindow.setContent("返回后已输入的内容将会消失，是否确定返回？", 0).showPopupWindow()
            } else {
                finish()
            }
        }

    }

    private fun showFragment(type: Int) {
        // Type 7 has no case, so it falls through to the basic info fragment, just as unknown
        // types do.
        val fragment = when (type) {
            1 -> resumeInfoFragment
            2 -> seekIntentFragment
            3 -> selfDescFragment
            4 -> experienceFragment
            5 -> projectFragment
            6 -> educationFragment
            8 -> trainFragment
            9 -> certificateFragment
            10 -> languageFragment
            11 -> tagFragment
            12 -> photoFragment
            13 -> annexFragment
            else -> resumeInfoFragment
        }

        // Once the chosen fragment is already added and visible, a new transaction would only hide
        // and re-show it, so it returns early.
        if (fragment.isAdded && fragment.isVisible) {
            return
        }
        val trans = supportFragmentManager.beginTransaction()
        // Every fragment the manager holds is hidden, including any restored after recreation, so
        // only the chosen one stays on screen in the container.
        supportFragmentManager.fragments.forEach {
            trans.hide(it)
        }
        if (fragment.isAdded) {
            trans.show(fragment)
        } else {
            // A first-time add caps the fragment at RESUMED. Later switches reuse the same
            // instance through show() and keep its entered state.
            trans.add(R.id.container, fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        }
        trans.commit()
    }

    override fun initObserver() {
        super.initObserver()
        // The event is posted before finishing so listening screens can refresh the resume after a
        // save.
        viewModel.modifyLiveData.observe(this) {
            toast("保存成功")
            LiveDataBus.post(ResumeModifyEvent())
            finish()
        }
        // A successful delete also posts the refresh event and closes the screen.
        viewModel.delGroupDataDeleteLiveData.observe(this) {
            LiveDataBus.post(ResumeModifyEvent())
            finish()
        }
    }


    /**
     * Titles use the same type codes as showFragment. Unknown codes, including 7, show the
     * placeholder title.
     */
    private fun getTitle(type: Int) = when (type) {
        1 -> "基本资料"
        2 -> "求职意向"
        3 -> "自我描述"
        4 -> "工作经历"
        5 -> "项目经历"
        6 -> "教育经历"
        8 -> "培训经历"
        9 -> "获得证书"
        10 -> "语言能力"
        11 -> "特长标签"
        12 -> "照片作品"
        13 -> "附件简历"
        else -> "标题"
    }


    /**
     * The popups are created lazily on first use, and their confirm actions run only after the
     * user accepts.
     */
    private val backPopupWindow: TipsPopupWindow by lazy {
        TipsPopupWindow(this) {
            finish()
        }
    }
    private val tipsPopupWindow: TipsPopupWindow by lazy {
        TipsPopupWindow(this) {
            // 删除
            viewModel.delGroupData(getType(intent?.getIntExtra("EXTRA_KEY", 0) ?: 0))
        }
    }

    override fun onBackPressed() {
        if (viewModel.isUpdate) {
            backPopupWindow.setContent("返回后已输入的内容将会消失，是否确定返回？", 0).showPopupWindow()
        } else {
            super.onBackPressed()
        }
    }


    fun getType(type: Int): String {
        return when (type) {
            4 -> ConstantType.SortResume.resumeWork
            5 -> ConstantType.SortResume.resumeProject
            6 -> ConstantType.SortResume.resumeEducation
            8 -> ConstantType.SortResume.resumeTraining
            9 -> ConstantType.SortResume.resumeCredent
            10 -> ConstantType.SortResume.resumeLanguage
            else -> ""
        }
    }

    companion object {
        fun startActivity(
                context: Context,
                type: Int = 0,
                resumeInfo: ResumeInfo?,
                id: String? = null,
        ) {
            // The intent is passed through singleTop before the extras are attached.
            val intent = Intent(context, ResumeModifyActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", type)
            intent.putExtra("EXTRA_KEY_SECOND", resumeInfo)
            intent.putExtra("EXTRA_KEY_THIRD", id)
            context.startActivity(intent)
        }
    }
}
