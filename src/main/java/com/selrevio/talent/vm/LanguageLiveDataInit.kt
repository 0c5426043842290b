package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

/**
 * 语言
 */
val languageLiveData = { MutableLiveData<List<SortInfo>>() }
