/*
 * Shows the cancellation notice, and its confirm button moves the user on to DeleteReasonActivity.
 */
package com.selrevio.talent.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.selrevio.common.base.BaseActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R

/**
 * 注销账号
 */
class DeleteDescActivity : BaseActivity(R.layout.activity_delete_desc) {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, DeleteDescActivity::class.java).singleTop())
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        val tvConfirm = findViewById<TextView>(R.id.tvConfirm)
        tvConfirm.setOnClickListener {
            DeleteReasonActivity.startActivity(this)
            // Removes this screen, so going back from the reason screen skips it.
            finish()
        }
    }
}
