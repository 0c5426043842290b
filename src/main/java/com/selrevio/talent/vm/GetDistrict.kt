package com.selrevio.talent.vm

internal suspend fun SortViewModel.getDistrict() {
    fetchData({
        api.getDistrict()
    })?.let {
        // postValue is safe off the main thread; both lists come from one response.
        areaUIListLiveData.postValue(getProvinceUIList(it))
        areaListLiveData.postValue(it)
    }
}
