/*
 * Returns orderApi's order list for string-valued parameters directly, bypassing fetchData,
 * LiveData posting and page counting.
 */
package com.selrevio.talent.vm

suspend fun MemberViewModel.loadOrderListFromOrderApi(map: HashMap<String, String>) =
    orderApi.orderList(map)
