/*
 * Callable singleton that builds a new MutableLiveData of UploadEntity per call, holding no value
 * until one is set.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.UploadEntity

internal object PhotoLiveDataFactory :  () -> MutableLiveData<UploadEntity> {
    override fun invoke(): MutableLiveData<UploadEntity> {
        return MutableLiveData()
    }
}
