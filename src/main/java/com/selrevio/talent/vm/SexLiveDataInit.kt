package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

/**
 * 性别
 */
val sexLiveData = { MutableLiveData<List<SortInfo>>() }
