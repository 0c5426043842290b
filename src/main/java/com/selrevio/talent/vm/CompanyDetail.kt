/*
 * Loads company details by id and posts only a non-null result to companyDetailLiveData.
 */
package com.selrevio.talent.vm

//企业详情
internal suspend fun CompanyViewModel.companyDetailTask(id: String) = fetchData {
    api.companyDetail(id)
}?.let {
    companyDetailLiveData.postValue(it)
}
