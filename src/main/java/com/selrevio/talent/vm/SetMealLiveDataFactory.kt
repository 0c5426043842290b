package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.entity.mine.SetMealDetail

/**
 * 套餐详情页面数据
 */
internal val SetMealLiveDataFactory = { MutableLiveData<PageData<SetMealDetail>>() }
