/*
 * Sends the work edit request, then posts type to modifyLiveData if fetchEmptyData returns
 * non-null.
 */
package com.selrevio.talent.vm

internal suspend fun ResumeViewModel.editWorkTask(params: Map<*, *>, type: Int) {
    fetchEmptyData({ requestEditWork(params) })?.let {
        modifyLiveData.postValue(type)
    }
}
