/*
 * Loads one page of orders, tags the result with the current page, then increments the shared
 * counter.
 */
package com.selrevio.talent.vm

suspend fun MemberViewModel.loadOrderList(map: HashMap<String, Int>) {
    fetchData {
        api.orderList(map)
    }?.let {
        orderLiveData.postValue(it.apply { page = this@loadOrderList.page })
        page++
    }
}
