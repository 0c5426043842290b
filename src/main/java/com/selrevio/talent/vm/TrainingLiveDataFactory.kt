/*
 * A private singleton function object; each call returns a new, empty MutableLiveData for
 * TrainingInfo.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.TrainingInfo

private object TrainingLiveDataFactory : () -> MutableLiveData<TrainingInfo> {
    override fun invoke(): MutableLiveData<TrainingInfo> = MutableLiveData()
}
