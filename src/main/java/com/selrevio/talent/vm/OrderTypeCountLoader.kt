/*
 * Fetches per-type order counts and posts them when the request yields data.
 */
package com.selrevio.talent.vm

/**
 * 加载订单各类型数量
 */
internal suspend fun loadOrderTypeCount(viewModel: MemberViewModel) =
    viewModel.fetchData { viewModel.orderApi.orderTypeCount() }?.let {
        viewModel.orderTypeCountLiveData.postValue(it)
    }
