/*
 * Each call returns a new MutableLiveData for TimeUIData, holding nothing until set.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.TimeUIData

val timeUILiveData = { MutableLiveData<TimeUIData>() }
