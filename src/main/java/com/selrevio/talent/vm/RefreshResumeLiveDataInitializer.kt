/*
 * Holds a file-private LiveData of Int values, unset until first posted.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

private val refreshResumeLiveData = MutableLiveData<Int>()
