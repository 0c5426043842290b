/*
 * Chat search screen: the user submits a keyword or taps a history entry, the trimmed text goes to
 * MessageViewModel.chatList, and the observed messageList fills the result list. A history panel
 * lists records loaded through getSearchRecord. It is hidden whenever a search runs and shown
 * again once the field becomes empty. Confirming the clear-history popup sets Constant.chatHistory
 * to null and calls initData to reload the records. Each IMessageEvent from LiveDataBus is passed
 * to updateChatList so the shown results can be updated.
 */
package com.selrevio.talent.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.viewModels
import com.blankj.utilcode.util.KeyboardUtils
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.event.IMessageEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.singleTop
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.adapter.MessageListAdapter
import com.selrevio.talent.adapter.home.HomeHistoryAdapter
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.vm.MessageViewModel
import kotlinx.android.synthetic.main.activity_chat_search.*

class ChatSearchActivity: ViewModelActivity<MessageViewModel>(R.layout.activity_chat_search) {
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, ChatSearchActivity::class.java).singleTop()
            context.startActivity(intent)
        }
    }

    private val mAdapter = MessageListAdapter()

    private val historyAdapter = HomeHistoryAdapter()

    // The popup is built lazily on the first tap of tvDelete. Its callback first nulls the stored
    // history and then requests the records again, so the panel reflects the cleared state.
    private val tipsWindow: TipsPopupWindow by lazy {
        TipsPopupWindow(this) {
            Constant.chatHistory = null
            initData()
        }
    }

    override val viewModel: MessageViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        // A userType of exactly "1" selects the company hint. Any other value, including null,
        // selects the person hint.
        etSearchKey.hint = getString(if (Constant.userType == "1") R.string.chat_search_company else R.string.chat_search_person)
        etSearchKey.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only non-blank text starts a search and consumes the action. Blank text, or any
                // other action, returns false so the editor's default handling still runs.
                if (!etSearchKey.text.isNullOrBlank()) {
                    viewHistory.visibility = View.GONE
                    search()
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }

        etSearchKey.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Typing never hides the history panel; only a search does. Here the panel is only
                // reshown once the text has been fully cleared.
                if (s.isNullOrEmpty()) {
                    viewHistory.visibility = View.VISIBLE
                }
            }
        })
        tvDelete.setOnClickListener {
            tipsWindow.setContent(getString(R.string.clear_history), 0).showPopupWindow()
        }
        tvCancel.setOnClickListener {
            finish()
        }
        initRecyclerView()
        setForbid()
    }

    private fun setForbid() {
        // Assigning a new array replaces any filters set earlier, leaving only the emoji filter.
        etSearchKey.filters = arrayOf<InputFilter>(ForbidEditText.EmojiInputFilter())
    }

    private fun initRecyclerView() {
        rvSearchHistory.run {
            historyAdapter.setOnItemClickListener { _, _, position ->
                etSearchKey.setText(historyAdapter.data[position])
                // Moves the cursor to the end of the inserted history text before searching it.
                etSearchKey.setSelection(etSearchKey.length())
                viewHistory.visibility = View.GONE
                search()
            }
            adapter = historyAdapter
        }

        recyclerView.run {
            mAdapter.setOnItemClickListener { _, _, position ->
                mAdapter.data[position].to_uid?.let {
                    ChatActivity.startActivity(this@ChatSearchActivity, it)
                }
            }
            adapter = mAdapter
        }

        val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null)
        emptyView.findViewById<TextView>(R.id.tvEmpty).text = getString(R.string.empty_search)
        mAdapter.setEmptyView(emptyView)
    }

    override fun initData() {
        viewModel.getSearchRecord()
    }

    fun search() {
        val key = etSearchKey.text.toString().trim()
        viewModel.chatList(key)
        KeyboardUtils.hideSoftInput(this)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.historyLiveData.observe(this) {
            tvDelete.run {
                // A drawable id of 0 means no icon, so the delete icon only appears when there is
                // at least one record.
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (!it.isNullOrEmpty()) R.mipmap.edit_delete else 0, 0)
            }
            // A null history value is passed through as null rather than as an empty list.
            historyAdapter.setNewInstance(it?.toMutableList())
        }
        LiveDataBus.toObserve(IMessageEvent::class.java).observe(this) {
            // Only the event's uid is forwarded; the view model decides how the result list
            // changes.
            viewModel.updateChatList(it.uid)
        }
        viewModel.messageList.observe(this) {
            // Each emission replaces the adapter's data with a new mutable copy of the list.
            mAdapter.setNewInstance(it.toMutableList())
        }
    }
}
