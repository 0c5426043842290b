/*
 * Holds a file-private LiveData of nullable String, unset until first posted.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

private val resumePrivacyLiveData = MutableLiveData<String?>()
