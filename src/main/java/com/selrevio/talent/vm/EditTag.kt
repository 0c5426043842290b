/*
 * Sends the tag edit request, then posts type to modifyLiveData if fetchEmptyData returns
 * non-null.
 */
package com.selrevio.talent.vm

internal suspend fun ResumeViewModel.editTagTask(params: Map<*, *>, type: Int) {
    fetchEmptyData({ requestEditTag(params) })?.let {
        modifyLiveData.postValue(type)
    }
}
