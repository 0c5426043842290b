package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

/**
 * 积分支付结果
 */
internal val PointsPayLiveDataFactory = { MutableLiveData<Boolean>() }
