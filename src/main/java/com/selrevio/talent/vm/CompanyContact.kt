/*
 * Sends the company contact request and posts only a non-null result to modifyLiveData.
 */
package com.selrevio.talent.vm

//对企业联系
internal suspend fun CompanyViewModel.companyContactTask(map: Map<String, String>) = fetchEmptyData {
    api.companyContact(map)
}?.let {
    modifyLiveData.postValue(it)
}
