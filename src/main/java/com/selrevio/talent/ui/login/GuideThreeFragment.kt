/*
 * Last guide page, whose button leaves the guide.
 */
package com.selrevio.talent.ui.login

import android.widget.TextView

import androidx.fragment.app.viewModels

import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.talent.R
import com.selrevio.talent.ui.main.MainActivity

class GuideThreeFragment: ViewModelFragment<BaseViewModel>(R.layout.fragment_guide_three) {
    override val viewModel: BaseViewModel by viewModels()
    override fun initData() {
        super.initData()
        // view!! throws if initData runs before the view exists. Setting Constant.first true makes
        // the popup check in GuidePageActivity fail. Finishing the host activity keeps it from
        // remaining behind MainActivity.
        view!!.findViewById<TextView>(R.id.tvExperienceNow).setOnClickListener {
            Constant.first = true
            MainActivity.startActivity(requireContext(), false)
            requireActivity().finish()
        }
    }
}
