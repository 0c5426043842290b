/*
 * Shows a pull-to-refresh list of ongoing personal psychological assessments and opens the chosen
 * one in a web page. Tapping an item's operate button stores that item in TestsViewModel and asks
 * LoginViewModel to refresh the token. Only when the refresh reports true does the observer build
 * the URL from the last list response and the stored item. The list is reloaded with page 1 on
 * pull-to-refresh, on initData and on each PsyStatusEvent posted to LiveDataBus.
 */
package com.selrevio.talent.ui.tests

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PsyStatusEvent
import com.selrevio.talent.R
import com.selrevio.talent.adapter.find.PersonPsyOngoingAdapter
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.vm.LoginViewModel
import com.selrevio.talent.vm.TestsViewModel

/**
 * 个人心理测评-进行中
 */
class PersonPsyOngoingFragment : ViewModelFragment<TestsViewModel>(R.layout.fragment_recycler_view) {
    val mAdapter: PersonPsyOngoingAdapter = PersonPsyOngoingAdapter()
    val loginViewModel: LoginViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener { initData() }

        initRecyclerView()
    }

    private fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_operate -> {
                    // Set before refreshToken because the refreshTokenLiveData observer reads this
                    // selection to build the URL.
                    viewModel.selectPersonPsy = mAdapter.data[position]
                    loginViewModel.refreshToken()
                }
            }
        }
        // mAdapter is a field, so it can keep its empty view when the view is rebuilt; this check
        // sets the empty view only once.
        if (!mAdapter.hasEmptyView()) {
            val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null)
            emptyView.findViewById<TextView>(R.id.tvContent).text = "暂无测评中记录"
            mAdapter.setEmptyView(emptyView)
        }
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        super.initData()
        // Only page 1 is ever requested, and each result replaces the whole list.
        viewModel.personPsyList(1)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.personPsyListLiveData.observe(this, Observer {
            mAdapter.setNewInstance(it.list)
            // The spinner stops only when a response is observed, not when the request is sent.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })

        loginViewModel.refreshTokenLiveData.observe(this, Observer<Boolean> {
            if (it) {
                // The URL prefix comes from the latest list response, so if no list has loaded
                // yet, nothing opens.
                viewModel.personPsyListLiveData.value?.let { psy ->
                    viewModel.selectPersonPsy?.let { selectPersonPsy ->
                        WebViewActivity.load(
                            requireContext(),
                            "${psy.detail_url}evaluation?id=${selectPersonPsy.psy_id}&token=${Constant.token}&sign=${selectPersonPsy.sign}&code=${selectPersonPsy.invite_code}&channel=${selectPersonPsy.channel}",
                            "心理测评"
                        )
                        // The tap is used up, so a value delivered again to a recreated fragment
                        // opens nothing.
                        viewModel.selectPersonPsy = null
                    }
                }
            }
        })

        LiveDataBus.toObserve(PsyStatusEvent::class.java)
            .observe(viewLifecycleOwner) {
                viewModel.personPsyList(1)
            }
    }

    override val viewModel: TestsViewModel by viewModels()

    companion object {
        fun newInstance(): PersonPsyOngoingFragment {
            return PersonPsyOngoingFragment()
        }
    }
}
