package com.selrevio.talent.vm

/**
 * Posts the fetched result only when it is non-null; a null result posts nothing.
 */
suspend inline fun CompanyViewModel.companyIntroduce(map: MutableMap<String, Any>) {
    fetchEmptyData {
        api.companyIntroduce(map)
    }?.run {
        modifyLiveData.postValue(this)
    }
}
