package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

/**
 * 语言水平
 */
val languageDegreeLiveData = { MutableLiveData<List<SortInfo>>() }
