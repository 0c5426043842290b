/*
 * Calling this lambda yields a fresh MutableLiveData for one UploadEntity, initially unset.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.UploadEntity

val licenseLiveData = { MutableLiveData<UploadEntity>() }
