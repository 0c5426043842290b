package com.selrevio.talent.vm

/**
 * Posts to modifyLiveData only when fetchEmptyData yields a non-null result.
 */
private suspend fun saveAnnexTask(model: ResumeViewModel, map: MutableMap<String, Any>) {
    model.fetchEmptyData {
        model.api.saveAnnex(map)
    }?.let { model.modifyLiveData.postValue(it) }
}
