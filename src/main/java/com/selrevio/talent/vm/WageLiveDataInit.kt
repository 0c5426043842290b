package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

/**
 * 月薪范围
 */
val wageLiveData = { MutableLiveData<List<SortInfo>>() }
