package com.selrevio.talent.vm

/**
 * Posts type only when fetchEmptyData returns non-null; otherwise observers hear nothing.
 */
private suspend fun ResumeViewModel.editWork(params: Map<*, *>, type: Int) {
    fetchEmptyData({ requestEditWork(params) })?.let {
        modifyLiveData.postValue(type)
    }
}
