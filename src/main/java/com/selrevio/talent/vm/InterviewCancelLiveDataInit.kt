/*
 * A factory function whose invoke returns a new, empty MutableLiveData for a list of SortInfo.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

internal object InterviewCancelLiveDataInit : () -> MutableLiveData<List<SortInfo>> {

    override fun invoke(): MutableLiveData<List<SortInfo>> {
        return MutableLiveData()
    }
}
