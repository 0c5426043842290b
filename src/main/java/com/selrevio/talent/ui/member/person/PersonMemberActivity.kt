/*
 * Opens a job seeker's member centre for one resume. Its two service frames each open their own
 * pay screen, and both receive the resume id taken from the launching intent.
 */
package com.selrevio.talent.ui.member.person

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.vm.MemberViewModel

/**
 * 会员中心 of a job seeker: the value-added services bought for the resume.
 */
class PersonMemberActivity : ViewModelActivity<MemberViewModel>(R.layout.activity_person_member) {

    override val viewModel: MemberViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        // If the extra is missing, the id falls back to an empty string rather than null.
        // startActivity below is what stores the id under EXTRA_KEY.
        val resumeId = intent.getStringExtra(EXTRA_KEY) ?: ""
        findViewById<View>(R.id.frameTop).setOnClickListener {
            TopResumePayActivity.startActivity(this, resumeId)
        }
        findViewById<View>(R.id.frameTag).setOnClickListener {
            SmartTagsPayActivity.startActivity(this, resumeId)
        }
    }

    companion object {
        fun startActivity(context: Context, resumeId: String) {
            val intent = Intent(context, PersonMemberActivity::class.java).singleTop()
            intent.putExtra(EXTRA_KEY, resumeId)
            context.startActivity(intent)
        }
    }
}
