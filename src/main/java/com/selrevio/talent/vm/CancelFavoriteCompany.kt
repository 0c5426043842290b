/*
 * Runs cancelFavoriteCompany with the map, and a non-null result posts companyId to
 * cancelLiveData.
 */
package com.selrevio.talent.vm

import java.util.HashMap

internal suspend fun MineViewModel.cancelFavoriteCompany(map: HashMap<String, String>, companyId: String) {
    fetchEmptyData {
        api.cancelFavoriteCompany(map)
    }?.let {
        cancelLiveData.postValue(companyId)
    }
}
