/*
 * Shows a paged list of psychological-test invitations, driven by the activity-scoped
 * TestsViewModel. Pull-to-refresh, load-more and search changes all call psyInviteList, and one
 * observer rebuilds or extends the adapter from each page. Tapping a row's operate button either
 * opens ShareInvitationActivity or, for source "3" rows, asks the view model for an invite code.
 * When that code arrives, a websocket message goes to the row's uid. The send time is kept in
 * mCTime so a later chat list update with a matching client timestamp can confirm delivery with a
 * toast.
 */
package com.selrevio.talent.ui.tests

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.getCTime
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.toast
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.common.websocket.MESSAGE_TYPE_EVALUATION
import com.selrevio.talent.R
import com.selrevio.talent.adapter.find.CompanyPsyOngoingAdapter
import com.selrevio.talent.entity.find.CompanyPsyList
import com.selrevio.talent.popup.InviteTalentPopupWindow
import com.selrevio.talent.vm.ChatViewModel
import com.selrevio.talent.vm.TestsViewModel

class CompanyPsyOngoingFragment :
    ViewModelFragment<TestsViewModel>(R.layout.fragment_recycler_view) {

    companion object {
        fun newInstance(): CompanyPsyOngoingFragment {
            return CompanyPsyOngoingFragment()
        }
    }


    /**
     * Client timestamp of the last invitation message, set only by getTime; stays 0 until a
     * message is sent and is compared with c_timest to detect its confirmation.
     */
    private var mCTime: Long = 0
    /**
     * Row chosen for a chat invite, read later when createCodeLiveData fires, so a second tap
     * before the code arrives makes the message use the newer row.
     */
    var psyInfo: CompanyPsyList? = null
    val mAdapter = CompanyPsyOngoingAdapter()

    /**
     * Lazy so requireContext runs only on first use from the empty-view button, after the fragment
     * is attached.
     */
    private val inviteTalentPopup by lazy {
        InviteTalentPopupWindow(requireContext()) { id, title ->
            ShareInvitationActivity.startActivity(requireContext(), id, title, "")
        }
    }

    /**
     * Activity scope lets the search term and the psychological list be shared with other screens
     * of the same activity.
     */
    override val viewModel: TestsViewModel by activityViewModels()

    private val chatViewModel by viewModels<ChatViewModel>()

    var fullName: String = ""

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        // Refresh passes true and load-more passes false; the list observer clears old rows when a
        // page numbered 1 arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.psyInviteList(true)
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.loadMoreModule.setOnLoadMoreListener { viewModel.psyInviteList(false) }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_operate -> {
                    val info = mAdapter.data[position]
                    // Non-"3" rows open the share screen directly, with empty strings substituted
                    // for null ids.
                    if (info.source != "3") {
                        ShareInvitationActivity.startActivity(
                            requireContext(),
                            info.psy_id ?: "",
                            "${info.psy_title}",
                            info.id ?: ""
                        )
                    } else {
                        psyInfo = info
                        // Both uid and psy_id are required; if either is null no request is made,
                        // although psyInfo has already been replaced.
                        info.uid?.let {
                            info.psy_id?.let { it1 ->
                                val map = hashMapOf(
                                    "psy_id" to it1,
                                    "uid" to it
                                )
                                viewModel.chatInvite(map)
                            }
                        }
                    }
                }
            }
        }

        if (viewModel.isSearch) {
            // The adapter is a field, so it can outlive the view; this guard keeps a recreated
            // view from replacing an existing empty view.
            if (!mAdapter.hasEmptyView()) {
                val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null)
                emptyView.findViewById<TextView>(R.id.tvContent).text = "暂无测评邀请记录"
                mAdapter.setEmptyView(emptyView)
            }
        } else {
            if (!mAdapter.hasEmptyView()) {
                val emptyView = layoutInflater.inflate(R.layout.layout_empty_pay_list, null)
                emptyView.findViewById<TextView>(R.id.tvContent).text = "暂无测评邀请记录"
                emptyView.findViewById<TextView>(R.id.tvInviteTalentNow).setOnClickListener {
                    val psychological =
                        viewModel.psychologicalListLiveData.value
                    // If the list has not loaded yet, it is requested and the user has to tap
                    // again once it arrives.
                    if (psychological != null) {
                        inviteTalentPopup.setContent(psychological.list)
                        inviteTalentPopup.showPopupWindow()
                    } else {
                        toast(R.string.load_data)
                        viewModel.psychologicalList()
                    }
                }
                mAdapter.setEmptyView(emptyView)
            }
        }
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        super.initData()
        viewModel.psychologicalList()
    }

    override fun initObserver() {
        super.initObserver()

        viewModel.psyInviteListLiveData.observe(this, Observer {
            // Page 1 replaces the rows and later pages append, e.g. a refresh followed by one
            // load-more shows page 1 then page 2.
            if (it.page == 1) mAdapter.data.clear()
            mAdapter.data.addAll(it.list)
            mAdapter.quickLoadMore(it)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })
        viewModel.createCodeLiveData.observe(this, Observer { code ->
            psyInfo?.uid?.let {
                // The listener is registered before sending, so chat updates for this uid can
                // reach modifyListLiveData.
                chatViewModel.addListener(it)
                JWebSocketService.getInstance().sendMessage(
                    it,
                    "为快速了解，企业邀请您进行《${psyInfo?.psy_title}》，请在邀请后48小时内开始心理测评",
                    MESSAGE_TYPE_EVALUATION, getTime(), psyInfo?.psy_title, code.url
                )
            }
        })

        chatViewModel.modifyListLiveData.observe(this, Observer {
            it.forEach { info ->
                if (info.s_timest != null) {
                    // Only entries with a server timestamp whose c_timest equals the last send
                    // time count as confirmation of this fragment's message.
                    if (info.c_timest != null && info.c_timest == mCTime) {
                        toast("已成功发送邀请")
                    }
                }
            }
        })
        //搜索
        viewModel.searchPsyLiveData.observe(this, Observer {
            fullName = it
            viewModel.psyInviteList(true)
        })
    }

    private fun getTime(): Long {
        // Stored before returning so the exact value sent in the message is the one matched later.
        mCTime = getCTime()
        return mCTime
    }
}
