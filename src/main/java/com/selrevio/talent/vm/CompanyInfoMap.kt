/*
 * Submits changed company info and posts a non-null response to modifyLiveData.
 */
package com.selrevio.talent.vm

//变更信息
internal suspend fun CompanyViewModel.companyInfoTask(map: Map<String, String>) = fetchEmptyData {
    api.companyInfo(map)
}?.let {
    modifyLiveData.postValue(it)
}
