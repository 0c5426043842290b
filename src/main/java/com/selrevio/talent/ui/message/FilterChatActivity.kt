/*
 * Shows two filter rows, interview status and chat start time, and hands the user's picks back to
 * the calling screen as a FilterSortSlt result. initObserver seeds filterSortLiveData with the
 * FilterSortSlt passed in under "EXTRA_KEY" and observes the category lists. initData requests
 * both lists, and each reply rebuilds the adapter. The adapter callback writes each pick straight
 * into the object held by the live data. Confirm returns that object to the caller, while clear
 * swaps in an empty one and resets every row to its placeholder entry.
 */
package com.selrevio.talent.ui.message

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.transformList
import com.selrevio.talent.R
import com.selrevio.talent.adapter.home.FilterAdapter
import com.selrevio.talent.entity.home.FilterInfo
import com.selrevio.talent.entity.home.FilterSortSlt
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.vm.SortViewModel

const val REQUEST_FILTER = 1000

class FilterChatActivity : ViewModelActivity<SortViewModel>(R.layout.activity_filter) {

    override val viewModel: SortViewModel
        get() = sortViewModel

    private val sortViewModel by viewModels<SortViewModel>()
    private val mAdapter: FilterAdapter by lazy {
        // Picks are written into the live data's object in place. If the screen was opened without
        // a FilterSortSlt, the value is null and picks are not recorded.
        FilterAdapter { position, value ->
            sortViewModel.filterSortLiveData.value?.run {
                // Positions follow the order rows are added in the observer: status first, then
                // chat time. Reordering those rows means changing this mapping too.
                when (position) {
                    0 -> { //职位状态
                        QSInterviewStatusId = value
                    }
                    1 -> { //开始沟通时间
                        QSChatTimeId = value
                    }
                }
            }
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        initRecyclerview()
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // The same object is put back into the launch intent under the key it arrived with,
            // and that intent becomes the result. With a null value nothing happens and the screen
            // stays open.
            sortViewModel.filterSortLiveData.value?.apply {
                setResult(Activity.RESULT_OK, intent.putExtra("EXTRA_KEY", this))
                finish()
            }
        }
        //清除条件
        findViewById<TextView>(R.id.tvClear).setOnClickListener {
            sortViewModel.filterSortLiveData.value = FilterSortSlt()
            mAdapter.data.forEach {
                // This is the id of the placeholder entry placed at index 0 of each row's list.
                it.sltId = "-888"
            }
            mAdapter.notifyDataSetChanged()

        }
        //刷新
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            initData()
        }
    }

    private fun initRecyclerview() {
        findViewById<RecyclerView>(R.id.recyclerView).run {
            adapter = mAdapter
        }
    }

    override fun initData() {
        // Both category keys go in one request, joined by a comma; the reply arrives through
        // filterClassifyLiveData.
        viewModel.getClassify(ConstantType.Sort.QS_chat_time + "," + ConstantType.Sort.QS_interview_status)
    }

    override fun initObserver() {
        super.initObserver()
        // The as? cast turns a missing or differently typed extra into null.
        val sortSlt = intent.getSerializableExtra("EXTRA_KEY") as? FilterSortSlt
        sortViewModel.filterSortLiveData.value = sortSlt
        viewModel.filterClassifyLiveData.observe(this@FilterChatActivity) { classify ->
            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            // Stops the pull-to-refresh indicator each time a reply arrives.
            refreshLayout.finishRefresh()
            val list = mutableListOf<FilterInfo>()

            // A category the server omits yields a list holding only the placeholder entry added
            // next.
            val statusList = classify.QS_interview_status?.transformList().orEmpty().toMutableList()
            statusList.add(0, SortInfo("-888", "不限"))
            // Each row's preselected id comes from the FilterSortSlt the screen was launched with,
            // not from the live data's current value.
            list.add(
                FilterInfo(
                    ConstantType.Sort.QS_interview_status,
                    "职位状态",
                    statusList,
                    sortSlt?.QSInterviewStatusId
                )
            )

            //开始沟通时间
            val chatTimeList = classify.QS_chat_time?.transformList().orEmpty().toMutableList()
            chatTimeList.add(0, SortInfo("-888", "不限"))
            list.add(
                FilterInfo(
                    ConstantType.Sort.QS_chat_time,
                    "开始沟通时间",
                    chatTimeList,
                    sortSlt?.QSChatTimeId
                )
            )
            // Replaces the adapter data with exactly two rows, matching positions 0 and 1 in the
            // callback.
            mAdapter.setNewInstance(list)

        }
    }

}
