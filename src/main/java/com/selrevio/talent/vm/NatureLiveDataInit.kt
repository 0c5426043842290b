/*
 * Each call builds an independent MutableLiveData for a SortInfo list, with no initial value.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

val natureLiveData = { MutableLiveData<List<SortInfo>>() }
