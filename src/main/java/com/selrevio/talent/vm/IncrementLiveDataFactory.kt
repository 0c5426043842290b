/*
 * Works as a no-argument function, and each call creates a new MutableLiveData<MemberOption> that
 * holds no value yet.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

import com.selrevio.talent.entity.mine.MemberOption

object IncrementLiveDataFactory : () -> MutableLiveData<MemberOption> {
    override fun invoke(): MutableLiveData<MemberOption> {
        return MutableLiveData()
    }
}
