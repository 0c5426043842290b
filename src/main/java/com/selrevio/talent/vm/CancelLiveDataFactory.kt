/*
 * Supplies a separate, value-less String MutableLiveData each time it is invoked as a function.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

internal object CancelLiveDataFactory : () -> MutableLiveData<String> {
    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }
}
