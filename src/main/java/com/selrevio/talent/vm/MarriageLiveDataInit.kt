package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

/**
 * 婚姻
 */
val marriageLiveData = { MutableLiveData<List<SortInfo>>() }
