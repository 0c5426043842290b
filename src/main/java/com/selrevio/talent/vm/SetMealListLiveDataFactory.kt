package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.mine.SetMealInfo

/**
 * 套餐列表 LiveData
 */
internal val SetMealListLiveDataFactory = { MutableLiveData<List<SetMealInfo>>() }
