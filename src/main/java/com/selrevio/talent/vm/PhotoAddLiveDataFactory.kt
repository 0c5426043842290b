/*
 * Supplies a fresh, empty MutableLiveData of ImageInfo on every invoke, as a singleton function
 * object.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.ImageInfo

internal object PhotoAddLiveDataFactory: () -> MutableLiveData<ImageInfo> {
    override fun invoke(): MutableLiveData<ImageInfo> {
        return MutableLiveData()
    }

}
