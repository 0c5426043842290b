package com.selrevio.talent.vm

//对企业联系
internal suspend fun CompanyViewModel.companyContact(map: Map<*, *>) = fetchEmptyData {
    api.companyContact(map)
}?.let {
    // Posts only when the call gives a non-null result, so failures publish nothing.
    modifyLiveData.postValue(it)
}
