/*
 * Each invocation creates a separate empty MutableLiveData holding Int values.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

object ModifyLiveDataFactory : () -> MutableLiveData<Int> {
    override fun invoke(): MutableLiveData<Int> {
        return MutableLiveData()
    }
}
