/*
 * Lambda that creates a new, empty MutableLiveData of OrderDetail each time it is invoked.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

import com.selrevio.talent.entity.order.OrderDetail

internal val orderDetailLiveDataFactory: () -> MutableLiveData<OrderDetail> = { MutableLiveData() }
