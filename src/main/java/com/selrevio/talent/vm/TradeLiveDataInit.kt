/*
 * Factory lambda producing a fresh, empty MutableLiveData of SortInfo lists per call.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

val tradeLiveData = { MutableLiveData<List<SortInfo>>() }
