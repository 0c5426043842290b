package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

import com.selrevio.talent.entity.home.EducationInfo
import com.selrevio.talent.entity.home.SortInfo

/**
 * A lambda, so each call yields a fresh LiveData with no value.
 */
internal val EducationLiveDataFactory = { MutableLiveData<EducationInfo>()  }

/**
 * The education options' LiveData; a new one per call, observers see nothing until a value is
 * posted.
 */
internal val EducationSortLiveDataFactory = { MutableLiveData<List<SortInfo>>() }
