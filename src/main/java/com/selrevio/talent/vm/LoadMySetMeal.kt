/*
 * Fetches the member's set meal through api and posts it to memberLiveData only when fetchData
 * yields non-null.
 */
package com.selrevio.talent.vm

suspend fun MemberViewModel.loadMySetMeal() {
    fetchData {
        api.mySetMeal()
    }?.let {
        memberLiveData.postValue(it)
    }
}
