/*
 * Lambda that creates a new, empty MutableLiveData holding a String each time it is invoked.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

internal val oidLiveDataFactory: () -> MutableLiveData<String> = { MutableLiveData() }
