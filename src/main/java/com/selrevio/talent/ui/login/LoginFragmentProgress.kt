package com.selrevio.talent.ui.login

import com.selrevio.common.base.BaseFragment
import com.selrevio.talent.R

/**
 * 登录
 */
class LoginFragmentProgress : BaseFragment(R.layout.fragment_login_progress)
