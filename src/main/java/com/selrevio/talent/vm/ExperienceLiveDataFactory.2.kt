package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

import com.selrevio.talent.entity.home.ExperienceInfo

/**
 * A lambda, so each call yields a fresh LiveData with no value.
 */
internal val ExperienceLiveDataFactory = { MutableLiveData<ExperienceInfo>() }
