/*
 * Lambda that builds a new, empty MutableLiveData holding SortTime lists on each call.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortTime

internal val EndTimeLiveDataFactory = { MutableLiveData<List<SortTime>>()}
