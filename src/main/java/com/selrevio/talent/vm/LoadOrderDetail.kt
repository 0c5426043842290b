/*
 * Fetches one order's detail by oid through orderApi and posts any non-null result to
 * orderDetailLiveData.
 */
package com.selrevio.talent.vm

suspend fun MemberViewModel.loadOrderDetail(oid: String) {
    fetchData {
        orderApi.orderDetail(oid)
    }?.let {
        orderDetailLiveData.postValue(it)
    }
}
