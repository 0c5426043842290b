/*
 * Removes a group entry by sending pid, the view model's id and type through DelGroupDataRequest,
 * then publishing the outcome.
 */
package com.selrevio.talent.vm

internal class DelGroupDataJob(private val viewModel: ResumeViewModel, private val pid: String, private val type: String) {

    suspend fun run() {
        val map = hashMapOf<String, Any?>(
            "pid" to pid,
            "id" to viewModel.id,
            "type" to type
        )
        // Posts only when fetchEmptyData returns non-null, so a null result leaves the LiveData
        // untouched.
        viewModel.fetchEmptyData({ DelGroupDataRequest(viewModel, map).invoke() })?.let {
            viewModel.delGroupDataDeleteLiveData.postValue(it)
        }
    }

}
