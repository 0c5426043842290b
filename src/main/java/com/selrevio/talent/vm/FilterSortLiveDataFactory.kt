/*
 * Lambda that builds a new, empty MutableLiveData holding one FilterSortSlt on each call.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.FilterSortSlt

internal val FilterSortLiveDataFactory = { MutableLiveData<FilterSortSlt>() }
