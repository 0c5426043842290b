package com.selrevio.talent.vm

/**
 * Posts type only when fetchEmptyData returns non-null; otherwise observers hear nothing.
 */
private suspend fun ResumeViewModel.editTraining(params: Map<*, *>, type: Int) {
    fetchEmptyData({ requestEditTraining(params) })?.let {
        modifyLiveData.postValue(type)
    }
}
