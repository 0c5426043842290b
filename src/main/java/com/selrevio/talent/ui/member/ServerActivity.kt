/*
 * Shows a menu of four tappable panels. Each panel opens PackageActivity with its own fixed key:
 * "download_resume", "sms", "active_communication" or "famous". The activity reads no data of its
 * own, so initData is left empty, even though the base class requires a MemberViewModel.
 */
package com.selrevio.talent.ui.member

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.vm.MemberViewModel

class ServerActivity: ViewModelActivity<MemberViewModel>(R.layout.activity_member_server) {

    override val viewModel: MemberViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        findViewById<ConstraintLayout>(R.id.frameResume).setOnClickListener {
            PackageActivity.startActivity(this, "download_resume")
        }
        findViewById<ConstraintLayout>(R.id.frameMessage).setOnClickListener {
            PackageActivity.startActivity(this, "sms")
        }
        findViewById<ConstraintLayout>(R.id.frameChat).setOnClickListener {
            PackageActivity.startActivity(this, "active_communication")
        }
        findViewById<ConstraintLayout>(R.id.frameRecruitment).setOnClickListener {
            PackageActivity.startActivity(this, "famous")
        }
    }

    override fun initData() {
    }

    companion object {
        /**
         * Other screens call this helper to open the activity. It passes the intent through the
         * singleTop extension before launching it.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, ServerActivity::class.java)
            context.startActivity(intent.singleTop())
        }
    }
}
