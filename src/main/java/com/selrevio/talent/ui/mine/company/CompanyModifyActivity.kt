/*
 * Hosts one company-editing screen, chosen by the type code passed in the launch intent.
 * startActivity packs the type, a Company object and an optional string into extras. initUI stores
 * that Company in CompanyViewModel before showing the fragment, and the fragments read it through
 * their activity-scoped view model. When modifyLiveData emits after a save, the activity shows a
 * success toast and posts CompanyModifyEvent on LiveDataBus so other screens can refresh. It then
 * closes itself.
 */
package com.selrevio.talent.ui.mine.company

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.CompanyModifyEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.Company
import com.selrevio.talent.vm.CompanyViewModel
import kotlinx.android.synthetic.main.activity_resume_modify.*

const val COMPANY_BASE = 1

/**
 * Codes 1–5 select both the title in getTitle and the fragment in showFragment. Code 0, the
 * default, or any other value gives the base-info fragment with the placeholder title "标题".
 */
const val COMPANY_INFO = 2

const val COMPANY_INTRODUCE = 3

const val COMPANY_CONTACT = 4

const val COMPANY_STYLE = 5

/**
 * 企业信息修改
 */
class CompanyModifyActivity : ViewModelActivity<CompanyViewModel>(R.layout.activity_resume_modify) {
    /**
     * Each fragment is created lazily on the first showFragment that asks for it, and at most once
     * per activity instance.
     */
    private val companyBaseFragment by lazy { CompanyBaseFragment() }
    private val companyInfoFragment by lazy { CompanyInfoFragment() }
    private val companyIntroduceFragment by lazy { CompanyIntroduceFragment() }
    private val companyContactFragment by lazy { CompanyContactFragment() }
    private val styleFragment by lazy { StyleFragment() }
    override val viewModel: CompanyViewModel by viewModels()

    companion object {
        // The Company is read back with getSerializableExtra, so it only arrives if it travels as
        // a Serializable. Anything else becomes null through the as? cast.
        fun startActivity(context: Context, type: Int = 0, company: Company?, other: String? = null) {
            val intent = Intent(context, CompanyModifyActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", type)
            intent.putExtra("EXTRA_KEY_SECOND", company)
            intent.putExtra("EXTRA_KEY_THIRD", other)
            context.startActivity(intent)
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        // This must run before showFragment so the fragment's initUI finds the Company already in
        // companyLiveData.
        viewModel.companyLiveData.value = intent.getSerializableExtra("EXTRA_KEY_SECOND") as? Company

        // A missing extra yields 0, which falls to the else branches.
        val flag = intent?.getIntExtra("EXTRA_KEY", 0) ?: 0
        titleBar.setTitleContent(getTitle(flag))
        showFragment(flag)
    }

    private fun getTitle(flag: Int): String {
        return when (flag) {
            COMPANY_BASE -> "基本资料"
            COMPANY_INFO -> "企业信息"
            COMPANY_INTRODUCE -> "企业介绍"
            COMPANY_CONTACT -> "联系方式"
            COMPANY_STYLE -> "企业风采"
            else -> "标题"
        }
    }

    private fun showFragment(flag: Int) {
        val fragment = when (flag) {
            COMPANY_BASE -> companyBaseFragment
            COMPANY_INFO -> companyInfoFragment
            COMPANY_INTRODUCE -> companyIntroduceFragment
            COMPANY_CONTACT -> companyContactFragment
            COMPANY_STYLE -> styleFragment
            else -> companyBaseFragment
        }
        // Skips the transaction when the requested fragment is already on screen.
        if (fragment.isAdded && fragment.isVisible) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Hides every attached fragment, including the target. The show or add below then
        // re-reveals it in the same transaction.
        supportFragmentManager.fragments.forEach {
            transaction.hide(it)
        }
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            // Capping at RESUMED lets a newly added fragment run through its full lifecycle.
            transaction.add(R.id.container, fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        }
        transaction.commit()

    }

    override fun initObserver() {
        super.initObserver()
        // Fires on each save result the view model publishes, closing the screen after notifying
        // listeners.
        viewModel.modifyLiveData.observe(this) {
            toast("保存成功")
            LiveDataBus.post(CompanyModifyEvent())
            finish()
        }
    }
}
