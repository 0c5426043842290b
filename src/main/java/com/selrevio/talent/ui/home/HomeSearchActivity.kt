/*
 * Runs a search when the search key is pressed with text, or when a history row is tapped. search
 * hides the keyboard and the history, stores the key in the viewModel and saves it to history. It
 * then adds the result fragment on the first search, or asks the existing list to load again on
 * later ones. The history list is filled from historyLiveData. Clearing it through the tips popup
 * nulls Constant.searchHistory and loads it again.
 */
package com.selrevio.talent.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import com.blankj.utilcode.util.KeyboardUtils
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.singleTop
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.adapter.home.HomeHistoryAdapter
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.home.company.SearchCompanyFragment
import com.selrevio.talent.ui.home.person.SearchHomeChildFragment
import com.selrevio.talent.vm.HomeViewModel
import kotlinx.android.synthetic.main.activity_home_search.*

/**
 * 首页搜索：关键词搜索职位（求职者、游客）或人才（企业），搜索历史最多8条。
 * 结果列表与本页共用HomeViewModel，关键词经setKey随每次列表请求发出。
 */
class HomeSearchActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_home_search) {

    // Obtained with viewModels() on this Activity, so this HomeViewModel is separate from the one
    // the home tab shares with its Activity.
    override val viewModel: HomeViewModel by viewModels()

    private val isCompany get() = Constant.userType == "1"

    private val historyAdapter = HomeHistoryAdapter()

    // Lazy, so the popup is built only the first time the user asks to clear the history.
    private val tipsWindow: TipsPopupWindow by lazy {
        TipsPopupWindow(this) {
            // Empties the stored history and loads it again, so the list and the delete icon
            // update.
            Constant.searchHistory = null
            viewModel.searchHistory()
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        etSearchKey.hint = if (isCompany) "搜索人才" else "搜索职位/公司"
        etSearchKey.filters = arrayOf<InputFilter>(ForbidEditText.EmojiInputFilter())
        etSearchKey.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !etSearchKey.text.isNullOrBlank()) {
                search(etSearchKey.text.toString().trim())
                return@setOnEditorActionListener true
            }
            false
        }
        etSearchKey.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field shows the history again, over the results.
                if (s.isNullOrEmpty()) viewHistory.visibility = View.VISIBLE
            }
        })
        historyAdapter.setOnItemClickListener { _, _, position ->
            val key = historyAdapter.data[position]
            // Puts the tapped keyword in the field, with the cursor at its end.
            etSearchKey.setText(key)
            etSearchKey.setSelection(key.length)
            search(key)
        }
        rvSearchHistory.adapter = historyAdapter
        tvDelete.setOnClickListener {
            // The confirmation popup opens only when there is history to clear.
            if (historyAdapter.data.isNotEmpty())
                tipsWindow.setContent(getString(R.string.clear_history), 0).showPopupWindow()
        }
        tvCancel.setOnClickListener { finish() }
    }

    override fun initData() {
        viewModel.searchHistory()
    }

    private fun search(key: String) {
        KeyboardUtils.hideSoftInput(this)
        viewHistory.visibility = View.GONE
        // The key is stored before any list request, so the next load sends the new keyword.
        viewModel.setKey(key)
        viewModel.saveSearchKey(key)
        if (supportFragmentManager.findFragmentById(R.id.flResult) == null) {
            // The fragment loads the first page itself once it is shown.
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.flResult,
                    if (isCompany) SearchCompanyFragment.newInstance(0) else SearchHomeChildFragment.newInstance(0, true)
                )
                .commit()
        } else if (isCompany) {
            // Later searches reuse the existing result fragment and ask for a new load with the
            // new key.
            viewModel.getResumeList(true)
        } else {
            viewModel.getJobList(true)
        }
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.historyLiveData.observe(this) {
            // The delete icon shows only while there is history.
            tvDelete.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, if (it.isNotEmpty()) R.mipmap.edit_delete else 0, 0
            )
            // Passes a mutable copy, which is what setNewInstance takes.
            historyAdapter.setNewInstance(it.toMutableList())
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, HomeSearchActivity::class.java).singleTop())
        }
    }
}
