package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.entity.mine.MemberOrder

/**
 * 订单页面数据
 */
internal val OrderLiveDataFactory = { MutableLiveData<PageData<MemberOrder>>() }
