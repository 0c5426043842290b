/*
 * Loads the district list and publishes it twice: as province UI data and as the raw list.
 */
package com.selrevio.talent.vm

internal suspend fun SortViewModel.districtTask() {
    fetchData({
        api.getDistrict()
    })?.let {
        // toMutableList gives getProvinceUIList its own copy of the district list.
        areaUIListLiveData.postValue(getProvinceUIList(it.toMutableList()))
        areaListLiveData.postValue(it)
    }
}
