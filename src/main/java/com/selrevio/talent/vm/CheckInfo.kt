/*
 * Fetches checkInfo from the API and posts any non-null result to checkInfoLiveData.
 */
package com.selrevio.talent.vm

internal suspend fun MineViewModel.checkInfo() {
    fetchData {
        api.checkInfo()
    }?.let {
        checkInfoLiveData.postValue(it)
    }
}
