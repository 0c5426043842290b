/*
 * Fetches the interview jobs for one id through the view model's fetchData. A non-null response
 * has its list posted to interviewJobsLiveData, and a null one posts nothing.
 */
package com.selrevio.talent.vm

internal class InterviewJobsLoader(
    private val viewModel: SortViewModel,
    private val id: String
) {

    suspend fun load() {
        val data = viewModel.fetchData {
            viewModel.api.interviewJobs(id)
        }
        if (data != null) {
            viewModel.interviewJobsLiveData.postValue(data.list)
        }
    }
}
