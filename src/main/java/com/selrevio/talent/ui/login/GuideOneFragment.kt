/*
 * First page of the three-page guide pager; it binds its layout and a fragment-scoped view model.
 */
package com.selrevio.talent.ui.login

import androidx.fragment.app.viewModels

import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.talent.R

class GuideOneFragment : ViewModelFragment<BaseViewModel>(R.layout.fragment_guide_one) {

    override val viewModel: BaseViewModel by viewModels()
}
