package com.selrevio.talent.vm

//关注企业
internal suspend fun CompanyViewModel.companyFocusTask(map: Map<String, String>) = fetchEmptyData {
    api.companyFocus(map)
}?.let {
    // "1" tells the observer a company was followed; cancelling posts "0".
    cancelLiveData.postValue("1")
}
