/*
 * Every call yields a distinct MutableLiveData for a SortInfo list, starting without a value.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

val scaleLiveData = { MutableLiveData<List<SortInfo>>() }
