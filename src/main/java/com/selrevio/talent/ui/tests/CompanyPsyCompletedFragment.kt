/*
 * Shows completed psychological-assessment invitations in a refreshable, paged list whose data
 * comes from the activity-scoped TestsViewModel. Pull-to-refresh reloads the first page and
 * load-more fetches the next, both through psyInviteList with completed set; the list observer
 * clears the adapter on page 1 before appending. Tapping an item's result button stores that item
 * as selectCompanyPsy and starts a token refresh. Only when that refresh reports true does the
 * fragment open the item's result page in a web view. The empty view depends on search mode;
 * outside search mode it offers a popup for inviting talent.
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
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.toast
import com.selrevio.talent.R
import com.selrevio.talent.adapter.find.CompanyPsyCompletedAdapter
import com.selrevio.talent.popup.InviteTalentPopupWindow
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.vm.LoginViewModel
import com.selrevio.talent.vm.TestsViewModel

class CompanyPsyCompletedFragment :
    ViewModelFragment<TestsViewModel>(R.layout.fragment_recycler_view) {

    companion object {
        fun newInstance() = CompanyPsyCompletedFragment()
    }

    /**
     * Activity-scoped, so the selection, the search flag and the list data live as long as the
     * activity, not this fragment.
     */
    override val viewModel: TestsViewModel by activityViewModels()

    /**
     * Fragment-scoped; used only to refresh the token before a result page is opened.
     */
    private val loginViewModel by viewModels<LoginViewModel>()

    val mAdapter = CompanyPsyCompletedAdapter()

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                viewModel.psyInviteList(true, completed = true)
            }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val view = requireView()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            viewModel.psyInviteList(false, completed = true)
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tvViewResult -> {
                    // The item is saved before the asynchronous token refresh because the refresh
                    // observer reads it back from the view model.
                    viewModel.selectCompanyPsy = mAdapter.data[position]
                    loginViewModel.refreshToken()
                }
            }
        }

        if (viewModel.isSearch) {
            // The adapter is a field, so this check keeps an existing empty view from being
            // replaced.
            if (!mAdapter.hasEmptyView()) {
                mAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_list, null).apply {
                    findViewById<TextView>(R.id.tvContent).setText("暂无测评邀请记录")
                })
            }
        } else {
            if (!mAdapter.hasEmptyView()) {
                mAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_pay_list, null).apply {
                    findViewById<TextView>(R.id.tvContent).setText("暂无测评邀请记录")
                    findViewById<TextView>(R.id.tvInviteTalentNow).setOnClickListener {
                        val appraisal = viewModel.psychologicalListLiveData.value
                        // If the assessment list has not loaded yet, the user gets a toast and a
                        // load is started, so a later tap can show the popup.
                        if (appraisal != null) {
                            inviteTalentPopup.setContent(appraisal.list)
                            inviteTalentPopup.showPopupWindow()
                        } else {
                            toast(R.string.load_data)
                            viewModel.psychologicalList()
                        }
                    }
                })
            }
        }
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        super.initData()
        if (viewModel.isSearch)
            viewModel.psychologicalList()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.psyInviteCompletedListLiveData.observe(this, Observer {
            with(mAdapter) {
                // Page 1 means a fresh load from a refresh or a search, so old rows are dropped;
                // later pages are appended.
                if (it.page == 1) {
                    data.clear()
                }
                data.addAll(it.list)
                quickLoadMore(it)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })
        //刷新token后打开测评结果
        loginViewModel.refreshTokenLiveData.observe(this, Observer {
            if (it) {
                // Opens nothing unless the completed list has loaded and an item is selected; the
                // URL includes the current Constant.token, which is why the refresh comes first.
                viewModel.psyInviteCompletedListLiveData.value?.let {
                    viewModel.selectCompanyPsy?.let { psyList ->
                        WebViewActivity.load(
                            requireContext(),
                            "${psyList.result?.url}evaluation?id=${psyList.id}&token=${Constant.token}",
                            "测评结果"
                        )
                    }
                }
            }
        })
        // Every search emission restarts the completed list from the first page.
        viewModel.searchPsyLiveData.observe(this, Observer {
            viewModel.psyInviteList(true, completed = true)
        })
    }

    /**
     * Lazy, so requireContext is first called when the invite button is tapped, not during
     * construction.
     */
    private val inviteTalentPopup by lazy {
        InviteTalentPopupWindow(requireContext()) { id, name ->
            ShareInvitationActivity.startActivity(requireContext(), id, name, "")
        }
    }
}
