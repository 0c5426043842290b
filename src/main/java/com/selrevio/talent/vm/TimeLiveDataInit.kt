package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortTime

/**
 * 时间
 */
val timeLiveData = { MutableLiveData<List<SortTime>>() }
