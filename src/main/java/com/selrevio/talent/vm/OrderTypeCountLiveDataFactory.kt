/*
 * Each call builds a fresh holder for per-type order counts.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.order.OrderTypeCount

internal val OrderTypeCountLiveDataFactory = { MutableLiveData<OrderTypeCount>() }
