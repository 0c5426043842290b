/*
 * Lets the user choose job-search filter values and hands them back to the screen that opened it.
 * A FilterSortSlt in HomeViewModel's filterSortLiveData holds the user's choices. initData fills
 * it from the launching intent's "EXTRA_KEY" extra, then asks SortViewModel for the option
 * categories. When filterClassifyLiveData emits, initObserver builds one FilterInfo row per
 * category and gives the rows to FilterAdapter. A pick in the adapter writes its id into the
 * matching field of that shared FilterSortSlt, and Confirm returns the object as the result. Row
 * order depends on Constant.userType, so the adapter callback, the request string and the observer
 * must use the same order.
 */
package com.selrevio.talent.ui.home

import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.config.ConstantType.Sort
import com.selrevio.common.extension.transformList
import com.selrevio.talent.R
import com.selrevio.talent.adapter.home.FilterAdapter
import com.selrevio.talent.entity.home.FilterInfo
import com.selrevio.talent.entity.home.FilterSortSlt
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.vm.SortViewModel
import com.selrevio.talent.vm.HomeViewModel
import kotlinx.android.synthetic.main.activity_filter.*

class FilterActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_filter) {
    // The callback turns a row index into a field of the current FilterSortSlt. Its table must
    // match the order in which initObserver adds rows. For example, index 3 sets the wage id when
    // userType is "1" and the experience id otherwise. If the live data holds no value, the pick
    // is dropped.
    private val mAdapter: FilterAdapter by lazy {
        FilterAdapter { index, id ->
            viewModel.filterSortLiveData.value?.let {
                when {
                    // Users whose type is not "1" get six rows, including company scale. Type "1"
                    // users get five rows and no scale row.
                    Constant.userType != "1" -> {
                        when (index) {
                            0 -> it.QSWageId = id
                            1 -> it.QSTradeId = id
                            2 -> it.QSEducationId = id
                            3 -> it.QSExperienceId = id
                            4 -> it.QSScaleId = id
                            5 -> it.QSRefreshtimeId = id
                        }
                    }
                    else -> {
                        when (index) {
                            0 -> it.QSTradeId = id
                            1 -> it.QSExperienceId = id
                            2 -> it.QSEducationId = id
                            3 -> it.QSWageId = id
                            4 -> it.QSRefreshtimeId = id
                        }
                    }
                }
            }
        }
    }
    private val sortViewModel: SortViewModel by viewModels()
    override val viewModel: HomeViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        initRecyclerview()
        tvConfirm.setOnClickListener {
            viewModel.filterSortLiveData.value?.let {
                // The launching intent is reused, so the edited object replaces the incoming extra
                // under the same key.
                setResult(Activity.RESULT_OK, intent.putExtra("EXTRA_KEY", it))
                finish()
            }
        }
        // Clear swaps in a fresh FilterSortSlt and sets every row's sltId to "-999" so the adapter
        // redraws with nothing selected. The loaded option lists stay as they are.
        tvClear.setOnClickListener {
            viewModel.filterSortLiveData.value = FilterSortSlt()
            for (info in mAdapter.data) {
                info.sltId = "-999"
            }
            mAdapter.notifyDataSetChanged()
        }
        // Refreshing reruns initData, which reloads the filter from the intent extra. Any picks
        // not yet confirmed are replaced by the incoming values.
        refreshLayout.setOnRefreshListener {
            initData()
        }
    }

    private fun initRecyclerview() {
        recyclerView.adapter = mAdapter.apply {
            setOnItemClickListener { _, _, _ ->
            }
        }
    }

    override fun initData() {
        (intent.getSerializableExtra("EXTRA_KEY") as? FilterSortSlt)?.let {
            viewModel.filterSortLiveData.value = it
        } ?: let {
            viewModel.filterSortLiveData.value = FilterSortSlt()
        }
        getClassify()
    }

    private fun getClassify() {
        if (Constant.userType != "1") {
            // The category keys are joined with commas, ending with a trailing comma, in the same
            // order the rows are built.
            sortViewModel.getClassify(Sort.QS_wage + "," + Sort.QS_trade + "," + Sort.QS_education + "," + Sort.QS_experience + "," + Sort.QS_scale + "," + Sort.QS_refreshtime + ",")
        } else {
            sortViewModel.getClassify(Sort.QS_trade + "," + Sort.QS_experience + "," + Sort.QS_education + "," + Sort.QS_wage + "," + Sort.QS_refreshtime + ",")
        }
    }


    override fun initObserver() {
        super.initObserver()
        sortViewModel.filterClassifyLiveData.observe(this) {
            refreshLayout.finishRefresh()
            // Each category from the response becomes a mutable list, so an extra option can be
            // put at the front.
            val wageList = it.QS_wage?.transformList() as MutableList<SortInfo>
            val tradeList = it.QS_trade?.transformList() as MutableList<SortInfo>
            val educationList = it.QS_education?.transformList() as MutableList<SortInfo>
            val experienceList = it.QS_experience?.transformList() as MutableList<SortInfo>
            val refreshTimeList = it.QS_refreshtime?.transformList() as MutableList<SortInfo>
            // Every list gets a leading "-888" entry labelled "不限" (no limit), so the user can
            // choose not to filter by that category.
            wageList.add(0, SortInfo("-888", "不限"))
            tradeList.add(0, SortInfo("-888", "不限"))
            educationList.add(0, SortInfo("-888", "不限"))
            experienceList.add(0, SortInfo("-888", "不限"))
            refreshTimeList.add(0, SortInfo("-888", "不限"))
            val list = mutableListOf<FilterInfo>()
            if (Constant.userType != "1") {
                val scaleList = it.QS_scale?.transformList() as MutableList<SortInfo>
                scaleList.add(0, SortInfo("-888", "不限"))
                // Each row carries the id currently stored for its field, so an incoming filter
                // shows as selected once the options load.
                list.add(FilterInfo(Sort.QS_wage, "期望月薪", wageList, viewModel.filterSortLiveData.value?.QSWageId))
                list.add(FilterInfo(Sort.QS_trade, "行业", tradeList, viewModel.filterSortLiveData.value?.QSTradeId))
                list.add(FilterInfo(Sort.QS_education, "学历要求", educationList, viewModel.filterSortLiveData.value?.QSEducationId))
                list.add(FilterInfo(Sort.QS_experience, "工作经验", experienceList, viewModel.filterSortLiveData.value?.QSExperienceId))
                list.add(FilterInfo(Sort.QS_scale, "企业规模", scaleList, viewModel.filterSortLiveData.value?.QSScaleId))
                list.add(FilterInfo(Sort.QS_refreshtime, "更新时间", refreshTimeList, viewModel.filterSortLiveData.value?.QSRefreshtimeId))
            } else {
                list.add(FilterInfo(Sort.QS_trade, "行业", tradeList, viewModel.filterSortLiveData.value?.QSTradeId))
                list.add(FilterInfo(Sort.QS_experience, "工作经验", experienceList, viewModel.filterSortLiveData.value?.QSExperienceId))
                list.add(FilterInfo(Sort.QS_education, "学历要求", educationList, viewModel.filterSortLiveData.value?.QSEducationId))
                list.add(FilterInfo(Sort.QS_wage, "期望月薪", wageList, viewModel.filterSortLiveData.value?.QSWageId))
                list.add(FilterInfo(Sort.QS_refreshtime, "更新时间", refreshTimeList, viewModel.filterSortLiveData.value?.QSRefreshtimeId))
            }
            // setNewInstance replaces the adapter's whole data set, so a refresh rebuilds all rows
            // instead of appending to them.
            mAdapter.setNewInstance(list)
        }
    }
}
