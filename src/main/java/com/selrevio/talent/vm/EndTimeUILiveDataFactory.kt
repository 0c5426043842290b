/*
 * Lambda that builds a new, empty MutableLiveData holding one TimeUIData on each call.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.TimeUIData

internal val EndTimeUILiveDataFactory = { MutableLiveData<TimeUIData>() }
