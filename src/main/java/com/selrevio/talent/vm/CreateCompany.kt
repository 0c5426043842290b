/*
 * Calls the create-company endpoint through fetchEmptyData and posts any non-null result to
 * approveLiveData.
 */
package com.selrevio.talent.vm

internal suspend fun SortViewModel.createCompanyTask(map: Map<String, String>) {
    fetchEmptyData({
        api.createCompany(map)
    })?.let {
        approveLiveData.postValue(it)
    }
}
