/*
 * One lazily created DisposableLiveData, shared module-wide, carrying cancel-order results.
 */
package com.selrevio.talent.vm

import com.selrevio.common.event.DisposableLiveData

//用于取消订单
internal val cancelOrderLiveData by lazy {
    DisposableLiveData<Boolean>()
}
