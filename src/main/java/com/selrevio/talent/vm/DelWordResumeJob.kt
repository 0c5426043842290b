/*
 * Sends a delete request carrying only pid and posts the non-null value from fetchEmptyData to
 * delWordResumeLiveData; a null posts nothing.
 */
package com.selrevio.talent.vm

internal class DelWordResumeJob(private val viewModel: ResumeViewModel, private val pid: String) {

    suspend fun run() {
        val map= hashMapOf<String, Any?>(
            "pid" to pid
        )
        viewModel.fetchEmptyData({ DelWordResumeRequest(viewModel, map).invoke() })?.let {
            viewModel.delWordResumeLiveData.postValue(it)
        }
    }

}
