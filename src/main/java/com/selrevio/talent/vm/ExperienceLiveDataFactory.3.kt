package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

/**
 * The lambda allocates on every invocation, so store the result to reuse it.
 */
internal val ExperienceLiveDataFactory = { MutableLiveData<List<SortInfo>>()}
