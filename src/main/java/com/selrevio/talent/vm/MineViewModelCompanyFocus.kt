/*
 * Runs companyFocus with the map, and a non-null result posts companyId to cancelLiveData.
 */
package com.selrevio.talent.vm

import java.util.HashMap

internal suspend fun MineViewModel.companyFocus(map: HashMap<String, String>, companyId: String) {
    fetchEmptyData {
        api.companyFocus(map)
    }?.let {
        cancelLiveData.postValue(companyId)
    }
}
