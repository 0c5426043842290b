/*
 * Submits the introduction and posts a non-null response to modifyLiveData, which the contact and
 * info updates also use.
 */
package com.selrevio.talent.vm

//企业简介
internal suspend fun CompanyViewModel.companyIntroduceTask(map: Map<String, String>) {
    fetchEmptyData {
        api.companyIntroduce(map)
    }?.run {
        modifyLiveData.postValue(this)
    }
}
