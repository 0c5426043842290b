/*
 * Shows a status result screen built entirely from four string extras. startActivity writes the
 * title, status name, tips text and a type flag, and initUI reads them back under the same keys.
 */
package com.selrevio.talent.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels

import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.vm.MineViewModel
import kotlinx.android.synthetic.main.activity_status_page.*

class StatusPageActivity : ViewModelActivity<MineViewModel>(R.layout.activity_status_page) {

    companion object {

        /**
         * These extra keys must match the ones read in initUI; renaming one side leaves the screen
         * showing empty or null values.
         */
        fun startActivity(context: Context,type: String,title:String,name:String,tips: String) {
            val intent = Intent(context, StatusPageActivity::class.java)
            intent.putExtra("EXTRA_KEY", type)
            intent.putExtra("EXTRA_KEY_THIRD", title)
            intent.putExtra("EXTRA_KEY_SECOND", name)
            intent.putExtra("EXTRA_KEY_FOUR", tips)
            intent.singleTop()
            context.startActivity(intent)
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        titleBar.setTitleContent(intent.getStringExtra("EXTRA_KEY_THIRD"))
        tvStatus.text = intent.getStringExtra("EXTRA_KEY_SECOND")
        tvTips.text = intent.getStringExtra("EXTRA_KEY_FOUR")
        // The status icon is selected only when the type is exactly "1"; any other value, or a
        // missing extra, leaves it unselected.
        ivStatus.isSelected = intent.getStringExtra("EXTRA_KEY") == "1"
    }

    override val viewModel: MineViewModel by viewModels()
}
