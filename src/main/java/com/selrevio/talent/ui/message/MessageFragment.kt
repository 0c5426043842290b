/*
 * Runs the message tab: a chat list driven by the activity-shared MessageViewModel, plus a
 * NoticeFragment child, with a flag choosing which one is visible. Clicks lead to search, to
 * filtering (whose result comes back through onActivityResult), to a chat, or to a long-press
 * delete popup. The list reloads on pull-to-refresh, after a new filter, and when the fragment is
 * shown again. Every list delivery replaces the adapter data and recounts the unread badge, and
 * every IMessageEvent from LiveDataBus updates that chat's row through the view model.
 */
package com.selrevio.talent.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.event.IMessageEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.util.LitePalUtil
import com.selrevio.talent.R
import com.selrevio.talent.adapter.MessageListAdapter
import com.selrevio.talent.entity.home.FilterSortSlt
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.vm.MessageViewModel
import kotlinx.android.synthetic.main.fragment_message.*

/**
 * 消息页：聊天列表（筛选、搜索）与系统通知（NoticeFragment）
 */
class MessageFragment : ViewModelFragment<MessageViewModel>(R.layout.fragment_message) {

    // Shared with NoticeFragment, which reloads when setAllRead answers.
    override val viewModel by activityViewModels<MessageViewModel>()

    private val mAdapter = MessageListAdapter()

    // Keeps the tab chosen by a switchTab call made before the view exists; initUI applies it once
    // the views are there.
    private var noticeTab = false

    private val deletePopup by lazy {
        // The popup hands back the position given to setContent, and getOrNull skips a position
        // that is no longer in the data. Only LitePalUtil.deleteMessagePerson is called here; the
        // list is not reloaded.
        TipsPopupWindow(requireContext()) { position ->
            mAdapter.data.getOrNull(position)?.to_uid?.let { LitePalUtil.deleteMessagePerson(it) }
        }
    }

    companion object {
        fun newInstance() = MessageFragment()
    }

    override fun initUI(savedInstanceState: Bundle?) {
        // After recreation the child manager restores the NoticeFragment itself, so adding it
        // unconditionally would stack a second copy.
        if (childFragmentManager.findFragmentById(R.id.frameNotice) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.frameNotice, NoticeFragment.newInstance())
                .commit()
        }
        tvChat.setOnClickListener { switchTab(false) }
        tvNotice.setOnClickListener { switchTab(true) }
        tvSearch.setOnClickListener { ChatSearchActivity.startActivity(requireContext()) }
        tvFilter.setOnClickListener {
            // The current filter goes out with the request, so the filter screen opens on it.
            val intent = Intent(requireContext(), FilterChatActivity::class.java)
                .putExtra(EXTRA_KEY, viewModel.filterSort)
            @Suppress("DEPRECATION")
            startActivityForResult(intent, REQUEST_FILTER)
        }
        tvAllRead.setOnClickListener { viewModel.setAllRead() }
        refreshChat.setOnRefreshListener { initData() }
        rvChat.adapter = mAdapter
        // A row without to_uid opens no chat.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.data[position].to_uid?.let { ChatActivity.startActivity(requireContext(), it) }
        }
        mAdapter.setOnItemLongClickListener { _, _, position ->
            deletePopup.setContent(getString(R.string.delete_chat), position).showPopupWindow()
            true
        }
        // The adapter shows this view whenever its data is empty, with the chat-specific text.
        val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null)
        emptyView.findViewById<TextView>(R.id.tvContent).text = getString(R.string.empty_chat)
        mAdapter.setEmptyView(emptyView)
        switchTab(noticeTab)
    }

    /**
     * 切换到通知（true）或聊天（false）；视图未创建时在创建后生效
     */
    fun switchTab(notice: Boolean) {
        noticeTab = notice
        // Before the view is created only the flag is stored, because the synthetic view lookups
        // below would fail at that point.
        if (view == null) return
        tvChat.setTextColor(ContextCompat.getColor(requireContext(), if (notice) R.color.G99 else R.color.B28))
        tvNotice.setTextColor(ContextCompat.getColor(requireContext(), if (notice) R.color.B28 else R.color.G99))
        refreshChat.isVisible = !notice
        frameNotice.isVisible = notice
        tvFilter.isVisible = !notice
        tvSearch.isVisible = !notice
        tvAllRead.isVisible = notice
    }

    override fun initData() {
        viewModel.chatList()
    }

    private fun showUnread() {
        val count = LitePalUtil.getUnReadAll()
        // For example, 150 unread shows "99+" and 0 hides the badge; the ?. calls skip a view that
        // is already gone.
        tvUnread?.isVisible = count > 0
        tvUnread?.text = if (count > 99) "99+" else count.toString()
    }

    override fun initObserver() {
        super.initObserver()
        // Each delivery stops the pull-to-refresh spinner and replaces the whole list with a
        // mutable copy.
        viewModel.messageList.observe(viewLifecycleOwner) {
            refreshChat.finishRefresh()
            mAdapter.setNewInstance(it.toMutableList())
            showUnread()
        }
        LiveDataBus.toObserve(IMessageEvent::class.java).observe(viewLifecycleOwner) {
            viewModel.updateChatList(it.uid)
            showUnread()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads every time the fragment is shown again, but only once its view exists.
        if (!hidden && view != null) initData()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries a FilterSortSlt changes the filter and reloads; a
        // cancelled filter screen leaves both as they were.
        if (requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra(EXTRA_KEY) as? FilterSortSlt)?.let {
                viewModel.filterSort = it
                initData()
            }
        }
    }
}
