/*
 * Singleton function object that returns a new, valueless MutableLiveData of Int on each call.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

internal object PhotoDeleteLiveDataFactory: () -> MutableLiveData<Int> {
    override fun invoke(): MutableLiveData<Int> {
        return MutableLiveData()
    }
}
