package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

import com.selrevio.talent.entity.home.ExperienceInfo

internal object ExperienceLiveDataFactory : () -> MutableLiveData<ExperienceInfo?> {
    /**
     * Each call returns a fresh LiveData with no value set, so instances are never shared.
     */
    override fun invoke() = MutableLiveData<ExperienceInfo?>()
}
