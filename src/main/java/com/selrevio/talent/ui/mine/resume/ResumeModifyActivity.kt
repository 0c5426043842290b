/*
 * Hosts a single resume-section editor, picked by the int "EXTRA_KEY" extra, for the section types
 * in the STEP_ constants. initUI puts the passed resume and entry id into the shared
 * ResumeViewModel, sets the title, and adds or shows the matching fragment. Deleting goes through
 * a confirmation popup to viewModel.delGroupData. Both save and delete results post a
 * ResumeModifyEvent and close the screen. Leaving while viewModel.isUpdate is set asks for
 * confirmation first.
 */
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

    /**
     * Each section fragment is lazy, and the when in showFragment evaluates only its matching
     * branch, so a visit creates just the one fragment it shows.
     */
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
        // The resume is stored in the shared view model before any fragment is added; a missing
        // extra or one of another type leaves the value null.
        viewModel.resumeLiveData.value = (intent.getSerializableExtra("EXTRA_KEY_SECOND") as? ResumeInfo)
        viewModel.id = intent?.getStringExtra("EXTRA_KEY_THIRD")
        // A missing type extra becomes 0, and showFragment and getTitle then take whichever branch
        // matches 0, or their else branches.
        val type = intent?.getIntExtra("EXTRA_KEY", 0) ?: 0
        findViewById<TitleBar>(R.id.titleBar).setTitleContent(getTitle(type))
        showFragment(type)
        // 判断是否需要显示删除按钮
        if (intent?.getStringExtra("EXTRA_KEY_THIRD") == null || type == STEP_TAG) {
            // 不显示
        } else {
            findViewById<TitleBar>(R.id.titleBar).setShowRight(true)
        }
        // The listener is attached even when the button stays hidden, so it only fires once
        // setShowRight(true) has run.
        findViewById<TitleBar>(R.id.titleBar).setRightClickListener {
            // 删除
            tipsPopupWindow.setContent("是否确认删除该${getTitle(type)}？", 0).showPopupWindow()
        }
        findViewById<TitleBar>(R.id.titleBar).setLeftClickListener {
            // Same rule as onBackPressed: with unsaved input the user must confirm, and otherwise
            // the screen just closes.
            if (viewModel.isUpdate) {
                backPopupWindow.setContent("返回后已输入的内容将会消失，是否确定返回？", 0).showPopupWindow()
            } else {
                finish()
            }
        }

    }

    private fun showFragment(type: Int) {
        val fragment = when (type) {
            STEP_BASE -> resumeInfoFragment
            STEP_SEEK -> seekIntentFragment
            STEP_SELF -> selfDescFragment
            STEP_EXPERIENCE -> experienceFragment
            STEP_PROJECT -> projectFragment
            STEP_EDUCATION -> educationFragment
            STEP_TRAIN -> trainFragment
            STEP_CERTIFICATE -> certificateFragment
            STEP_LANGUAGE -> languageFragment
            STEP_TAG -> tagFragment
            STEP_PHOTO -> photoFragment
            STEP_ANNEX -> annexFragment
            else -> resumeInfoFragment
        }

        // Returning early makes a repeat call for the fragment already on screen do nothing.
        if (fragment.isAdded && fragment.isVisible) {
            return
        }
        val trans = supportFragmentManager.beginTransaction()
        // Every fragment already in the manager is hidden, so after commit only the chosen one is
        // visible.
        supportFragmentManager.fragments.forEach {
            trans.hide(it)
        }
        if (fragment.isAdded) {
            trans.show(fragment)
        } else {
            // The new fragment is added to the container, and its maximum lifecycle state is
            // capped at RESUMED.
            trans.add(R.id.container, fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        }
        trans.commit()
    }

    override fun initObserver() {
        super.initObserver()
        // A save result shows a toast, posts an event on the bus for other listeners, and closes
        // the screen.
        viewModel.modifyLiveData.observe(this) {
            toast("保存成功")
            LiveDataBus.post(ResumeModifyEvent())
            finish()
        }
        // A delete result posts the same event and closes the screen without a toast.
        viewModel.delGroupDataDeleteLiveData.observe(this) {
            LiveDataBus.post(ResumeModifyEvent())
            finish()
        }
    }


    private fun getTitle(type: Int) = when (type) {
        STEP_BASE -> "基本资料"
        STEP_SEEK -> "求职意向"
        STEP_SELF -> "自我描述"
        STEP_EXPERIENCE -> "工作经历"
        STEP_PROJECT -> "项目经历"
        STEP_EDUCATION -> "教育经历"
        STEP_TRAIN -> "培训经历"
        STEP_CERTIFICATE -> "获得证书"
        STEP_LANGUAGE -> "语言能力"
        STEP_TAG -> "特长标签"
        STEP_PHOTO -> "照片作品"
        STEP_ANNEX -> "附件简历"
        else -> "标题"
    }


    /**
     * Confirming this popup throws away the unsaved input by finishing the activity.
     */
    private val backPopupWindow: TipsPopupWindow by lazy {
        TipsPopupWindow(this) {
            finish()
        }
    }
    /**
     * The type is read again from the intent and mapped by getType. For sections without a
     * mapping, delGroupData receives an empty string.
     */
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


    /**
     * Only the six list-style sections map to a ConstantType.SortResume key. For example,
     * STEP_PROJECT gives resumeProject, and every other type gives "".
     */
    fun getType(type: Int): String {
        return when (type) {
            STEP_EXPERIENCE -> ConstantType.SortResume.resumeWork
            STEP_PROJECT -> ConstantType.SortResume.resumeProject
            STEP_EDUCATION -> ConstantType.SortResume.resumeEducation
            STEP_TRAIN -> ConstantType.SortResume.resumeTraining
            STEP_CERTIFICATE -> ConstantType.SortResume.resumeCredent
            STEP_LANGUAGE -> ConstantType.SortResume.resumeLanguage
            else -> ""
        }
    }

    companion object {
        /**
         * The extra keys written here must match those read in initUI. A null resumeInfo or id is
         * put as a null extra and read back as null.
         */
        fun startActivity(
                context: Context,
                type: Int = 0,
                resumeInfo: ResumeInfo?,
                id: String? = null,
        ) {
            val intent = Intent(context, ResumeModifyActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", type)
            intent.putExtra("EXTRA_KEY_SECOND", resumeInfo)
            intent.putExtra("EXTRA_KEY_THIRD", id)
            context.startActivity(intent)
        }
    }
}
