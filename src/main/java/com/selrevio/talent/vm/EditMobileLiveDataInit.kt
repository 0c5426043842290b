/*
 * Lambda returning a new, empty Int MutableLiveData each time it is called.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

internal val EditMobileLiveDataInit = { MutableLiveData<Int>() }
