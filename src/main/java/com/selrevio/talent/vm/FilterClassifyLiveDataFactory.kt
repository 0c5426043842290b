/*
 * Lambda that builds a new, empty MutableLiveData holding one FilterClassify on each call.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.FilterClassify

internal val FilterClassifyLiveDataFactory = { MutableLiveData<FilterClassify>() }
