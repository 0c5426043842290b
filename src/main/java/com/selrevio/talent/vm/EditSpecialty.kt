/*
 * Sends the specialty edit request, then posts type to modifyLiveData if fetchEmptyData returns
 * non-null.
 */
package com.selrevio.talent.vm

internal suspend fun ResumeViewModel.editSpecialtyTask(params: Map<*, *>, type: Int) {
    fetchEmptyData({ requestEditSpecialty(params) })?.let {
        modifyLiveData.postValue(type)
    }
}
