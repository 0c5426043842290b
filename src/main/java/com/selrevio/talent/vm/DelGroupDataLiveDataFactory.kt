/*
 * Returns a new MutableLiveData<Int> that holds no value yet, each time it is invoked.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

internal object DelGroupDataLiveDataFactory : () -> MutableLiveData<Int> {

    override fun invoke() = MutableLiveData<Int>()

}
