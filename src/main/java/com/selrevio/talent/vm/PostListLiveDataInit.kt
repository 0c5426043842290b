/*
 * Lambda that produces a new, empty MutableLiveData of PostInfo lists on each invocation.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.PostInfo

val postListLiveData = { MutableLiveData<List<PostInfo>>() }
