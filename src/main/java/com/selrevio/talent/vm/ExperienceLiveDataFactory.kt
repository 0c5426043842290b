package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

import com.selrevio.talent.entity.home.ExperienceInfo
import com.selrevio.talent.entity.home.SortInfo

internal object ExperienceLiveDataFactory : () -> MutableLiveData<ExperienceInfo?> {
    /**
     * Each call returns a fresh LiveData with no value set, so instances are never shared.
     */
    override fun invoke() = MutableLiveData<ExperienceInfo?>()
}

/**
 * The experience options' LiveData. The lambda allocates on every invocation, so store the result
 * to reuse it.
 */
internal val ExperienceSortLiveDataFactory = { MutableLiveData<List<SortInfo>>()}
