package com.selrevio.talent.vm

/**
 * Posts only a non-null result; on a null result approveLiveData keeps its previous value.
 */
internal suspend fun SortViewModel.createCompany(map: Map<String, Any>) {
    fetchEmptyData({
        api.createCompany(map)
    })?.let {
        approveLiveData.postValue(it)
    }
}
