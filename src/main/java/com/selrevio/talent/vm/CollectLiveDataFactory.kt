/*
 * Creates a new, empty MutableLiveData of Int each time it is invoked.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

internal object CollectLiveDataFactory : () -> MutableLiveData<Int> {
    override fun invoke(): MutableLiveData<Int> {
        return MutableLiveData()
    }
}
