/*
 * Lambda that obtains an OrderApi by calling ApiFactory.create with the OrderApi class on each
 * invocation.
 */
package com.selrevio.talent.vm

import com.selrevio.common.network.ApiFactory
import com.selrevio.talent.api.OrderApi

internal val orderApiFactory: () -> OrderApi = { ApiFactory.create(OrderApi::class.java) }
