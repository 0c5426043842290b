/*
 * Invoking this lambda creates an empty MutableLiveData for a SortInfo list.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

val tagLiveData = { MutableLiveData<List<SortInfo>>() }
