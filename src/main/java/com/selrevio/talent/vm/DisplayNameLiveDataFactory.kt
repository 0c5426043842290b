/*
 * Lambda that builds a new, empty MutableLiveData holding SortInfo lists on each call.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

internal val DisplayNameLiveDataFactory = { MutableLiveData<List<SortInfo>>() }
