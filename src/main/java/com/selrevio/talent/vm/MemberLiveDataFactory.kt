/*
 * Lambda that creates a new, empty MutableLiveData of MemberInfo each time it is invoked.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

import com.selrevio.talent.entity.mine.MemberInfo

internal val memberLiveDataFactory: () -> MutableLiveData<MemberInfo> = { MutableLiveData() }
