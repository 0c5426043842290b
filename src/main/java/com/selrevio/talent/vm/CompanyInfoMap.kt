package com.selrevio.talent.vm

//变更信息
internal suspend fun CompanyViewModel.companyInfo(map: Map<*, *>) = fetchEmptyData {
    api.companyInfo(map)
}?.let {
    // Shares modifyLiveData with companyContact, so observers receive both results.
    modifyLiveData.postValue(it)
}
