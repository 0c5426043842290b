/*
 * Loads the current company info used to prefill edits and posts non-null results to
 * companyLiveData.
 */
package com.selrevio.talent.vm

//获取变更信息初始化值
internal suspend fun CompanyViewModel.companyInfoTask() = fetchData {
    api.companyInfo()
}?.let {
    companyLiveData.postValue(it)
}
