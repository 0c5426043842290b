/*
 * Fetches the work-year-month time list once and fills four LiveData on the view model. They hold
 * the raw list, its UI form, an end-time list with a 至今 entry inserted at index 0, and that list's
 * UI form.
 */
package com.selrevio.talent.vm

import com.selrevio.common.config.ConstantType
import com.selrevio.talent.entity.home.SortTime

internal class WorkTimeLoader(private val viewModel: SortViewModel) {

    suspend fun load() {
        val list: List<SortTime>? =
            viewModel.fetchData { viewModel.api.getSortTime(ConstantType.Sort.QS_work_year_month) }
        if (list != null) {
            viewModel.timeLiveData.postValue(list)  // 针对时间列表数据
            val timeUIList = viewModel.getTimeUIList(list.toMutableList())    // 时间列表UI数据
            viewModel.timeUILiveData.postValue(timeUIList)
            // Building a separate list means that inserting the extra entry leaves list unchanged,
            // and list has already been posted to timeLiveData.
            val endTimeList: MutableList<SortTime> = ArrayList<SortTime>()
            endTimeList.addAll(list)
            endTimeList.add(0, SortTime("至今", mutableListOf("")))
            viewModel.endTimeLiveData.postValue(endTimeList)   // 截止时间，至今选项
            val endTimeUIList = viewModel.getTimeUIList(endTimeList)  // 截止时间UI列表
            viewModel.endTimeUILiveData.postValue(endTimeUIList)
        }
    }
}
