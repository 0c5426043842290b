/*
 * Creates a new empty MutableLiveData for paged PendingTalent results on every call, so each
 * caller gets its own instance.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.entity.mine.PendingTalent

object PendingLiveDataFactory :
    () -> MutableLiveData<PageData<PendingTalent>> {
    override fun invoke(): MutableLiveData<PageData<PendingTalent>> {
        return MutableLiveData()
    }
}
