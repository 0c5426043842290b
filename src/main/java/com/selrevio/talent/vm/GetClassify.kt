/*
 * Fetches classify data for the given query map and posts any non-null result to
 * filterClassifyLiveData.
 */
package com.selrevio.talent.vm

internal suspend fun SortViewModel.classifyTask(map: Map<String, String>) {
    fetchData({
        api.getClassify(map)
    })?.let {
        filterClassifyLiveData.postValue(it)
    }
}
