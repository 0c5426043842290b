/*
 * Each call creates a new MutableLiveData for CheckInfo, with no value until one is set or posted.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.mine.CheckInfo

internal object CheckInfoLiveDataFactory : () -> MutableLiveData<CheckInfo> {
    override fun invoke(): MutableLiveData<CheckInfo> {
        return MutableLiveData()
    }
}
