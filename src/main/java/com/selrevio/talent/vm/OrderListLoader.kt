/*
 * Fetches one page of orders, stamps it with the current page number, then advances the counter.
 */
package com.selrevio.talent.vm

/**
 * 加载订单列表页面数据
 */
internal suspend fun loadOrderList(viewModel: MemberViewModel, map: HashMap<String, String>) =
    viewModel.fetchData { viewModel.orderApi.orderList(map) }?.let {
        viewModel.orderLiveData.postValue(it.apply { page = viewModel.page })
        // Advances only when a non-null result arrived.
        viewModel.page++
    }
