/*
 * Cancels order oid, signalling cancelOrderLiveData only when fetchEmptyData's result is non-null.
 */
package com.selrevio.talent.vm

//取消订单
internal suspend fun MemberViewModel.cancelOrder(oid: String) {
    val result = fetchEmptyData {
        orderApi.cancelOrder(oid)
    }

    result?.let {
        cancelOrderLiveData.postValue(true)
    }
}
