package com.selrevio.talent.vm

//关注／取消关注企业
internal suspend fun CompanyViewModel.companyFocus(map: HashMap<*, *>) = fetchEmptyData {
    api.companyFocus(map)
}?.let {
    // A fixed "1" is posted, for both focus and unfocus alike.
    cancelLiveData.postValue("1")
}
