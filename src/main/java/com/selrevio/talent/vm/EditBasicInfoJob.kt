package com.selrevio.talent.vm

/**
 * nextStep is chosen by the caller and only posted after a non-null result.
 */
internal class EditBasicInfoJob(private val viewModel: ResumeViewModel, private val map: Map<String, Any?>, private val nextStep: Int) {

    suspend fun run() {
        // On success, report the step to move to rather than the response value
        viewModel.fetchEmptyData({ EditBasicInfoRequest(viewModel, map).invoke() })?.let {
            viewModel.modifyLiveData.postValue(nextStep)
        }
    }

}
