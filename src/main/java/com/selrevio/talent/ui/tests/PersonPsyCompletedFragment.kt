/*
 * Lists completed person tests in a pull-to-refresh list and opens a result web page for a tapped
 * row. A tap on a row's operate button stores that row in TestsViewModel and asks LoginViewModel
 * to refresh the token. The refresh observer then opens the page with the new token. The row must
 * be stored before the refresh is requested, because the observer reads it.
 */
package com.selrevio.talent.ui.tests

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.talent.R
import com.selrevio.talent.adapter.find.PersonPsyCompletedAdapter
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.vm.LoginViewModel
import com.selrevio.talent.vm.TestsViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class PersonPsyCompletedFragment  : ViewModelFragment<TestsViewModel>(R.layout.fragment_recycler_view) {

    override val viewModel: TestsViewModel by viewModels()

    val mAdapter = PersonPsyCompletedAdapter()

    val loginViewModel : LoginViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        refreshLayout.setOnRefreshListener {
            initData()
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.adapter = mAdapter.apply {
            setOnItemChildClickListener { _, view, position ->
                when(view.id){
                    R.id.tv_operate ->{
                        // Stored before refreshToken is called, because the refresh observer reads
                        // this field.
                        viewModel.selectPersonPsy = data[position]
                        loginViewModel.refreshToken()
                    }
                }
            }
            // The check keeps an empty view that is already set, so it is not inflated again.
            if (!hasEmptyView()) {
                val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, null)
                emptyView.findViewById<TextView>(R.id.tvContent).text = "暂无测评已完成记录"
                setEmptyView(emptyView)
            }
        }
    }

    override fun initData() {
        super.initData()
        // Runs on load and on each pull-to-refresh. The result arrives through
        // personPsyListLiveData, whose observer stops the refresh spinner.
        viewModel.personPsyList(2)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.personPsyListLiveData.observe(this) {
            // Replaces the whole list, so a refresh never appends duplicate rows.
            mAdapter.setNewInstance(it.list)
            refreshLayout.finishRefresh()
        }
        // Once the token is refreshed, open the result page of the selected test
        loginViewModel.refreshTokenLiveData.observe(this){
            // A failed refresh, or one before any list has loaded, opens nothing and keeps the
            // selection.
            if (it && viewModel.personPsyListLiveData.value != null){
                viewModel.selectPersonPsy?.let { it1 ->
                    WebViewActivity.load(
                        requireContext(),
                        "${it1.result?.url}evaluation?id=${it1.id}&token=${Constant.token}",
                        "测评结果"
                    )
                    // The tap is used up, so a value delivered again to a recreated fragment opens
                    // nothing.
                    viewModel.selectPersonPsy = null
                }
            }
        }
    }


    companion object {
        fun newInstance() = PersonPsyCompletedFragment()
    }
}
