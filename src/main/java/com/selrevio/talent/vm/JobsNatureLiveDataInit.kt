/*
 * Each invocation creates a separate, empty MutableLiveData holding a SortInfo list.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

val jobsNatureLiveData = { MutableLiveData<List<SortInfo>>() }
