/*
 * A singleton function object whose every invoke returns a fresh MutableLiveData for nullable
 * EditBasicInfo values, with no initial value set.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

import com.selrevio.talent.entity.resume.EditBasicInfo

internal object EditResumeInfoLiveDataFactory : () -> MutableLiveData<EditBasicInfo?> {
    override fun invoke() = MutableLiveData<EditBasicInfo?>()
}
