/*
 * Each invocation returns a new MutableLiveData carrying PostUIData, unset until a value is
 * posted.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.PostUIData

val postUILiveData = { MutableLiveData<PostUIData>() }
