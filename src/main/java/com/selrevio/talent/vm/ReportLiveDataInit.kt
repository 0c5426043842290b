/*
 * Factory lambda: separate calls create separate MutableLiveData instances for SortInfo lists.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

val reportLiveData = { MutableLiveData<List<SortInfo>>() }
