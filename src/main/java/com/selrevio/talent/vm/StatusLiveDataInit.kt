/*
 * Each call makes a new MutableLiveData of SortInfo lists, so separate calls get separate
 * instances.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

val statusLiveData = { MutableLiveData<List<SortInfo>>() }
