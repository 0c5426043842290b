/*
 * Each invocation returns a separate MutableLiveData typed to a PageData of DeliveryInfo, with no
 * value until one is set or posted.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.entity.mine.DeliveryInfo

internal object DeliveryLiveDataFactory : () -> MutableLiveData<PageData<DeliveryInfo>> {
    override fun invoke(): MutableLiveData<PageData<DeliveryInfo>> {
        return MutableLiveData()
    }
}
