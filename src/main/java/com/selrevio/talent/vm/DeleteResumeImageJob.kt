package com.selrevio.talent.vm

/**
 * position is the caller's list index, posted back so the matching photo can be removed.
 */
internal class DeleteResumeImageJob(private val viewModel: ResumeViewModel, private val map: Map<String, Any?>, private val position: Int) {

    suspend fun run() {
        // On success, report the position of the removed photo rather than the response value
        viewModel.fetchEmptyData({ DeleteResumeImageRequest(viewModel, map).invoke() })?.let {
            viewModel.photoDeleteLiveData.postValue(position)
        }
    }

}
