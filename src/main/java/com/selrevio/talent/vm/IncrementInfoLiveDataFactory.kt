package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

import com.selrevio.talent.entity.member.IncrementInfo

/**
 * Works as a no-argument function, and each call creates a new MutableLiveData<IncrementInfo> that
 * holds no value yet.
 */
object IncrementInfoLiveDataFactory : () -> MutableLiveData<IncrementInfo> {
    override fun invoke(): MutableLiveData<IncrementInfo> {
        return MutableLiveData()
    }
}
