/*
 * Factory lambda; each call returns a new, empty MutableLiveData of SortInfo lists.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

val interviewNameLiveData = { MutableLiveData<List<SortInfo>>() }
