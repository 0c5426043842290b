/*
 * Works as a no-argument function, and each call returns a new DisposableLiveData<Boolean> with no
 * value yet.
 */
package com.selrevio.talent.vm

import com.selrevio.common.event.DisposableLiveData

object DeleteOrderLiveDataFactory : () -> DisposableLiveData<Boolean> {
    override fun invoke(): DisposableLiveData<Boolean> {
        return DisposableLiveData()
    }
}
