/*
 * Fetches one page of set meal detail, stamps it with the view model's page, then advances the
 * counter.
 */
package com.selrevio.talent.vm

suspend fun MemberViewModel.loadMySetMealDetail(map: HashMap<String, Int>) {
    fetchData {
        api.mySetMealDetail(map)
    }?.let {
        // The result is stamped before page++, so with page at 1 it carries 1 and the counter
        // becomes 2.
        setMealLiveData.postValue(it.apply { page = this@loadMySetMealDetail.page })
        page++
    }
}
