/*
 * Sends the training edit request, then posts type to modifyLiveData if fetchEmptyData returns
 * non-null.
 */
package com.selrevio.talent.vm

internal suspend fun ResumeViewModel.editTrainingTask(params: Map<*, *>, type: Int) {
    fetchEmptyData({ requestEditTraining(params) })?.let {
        modifyLiveData.postValue(type)
    }
}
