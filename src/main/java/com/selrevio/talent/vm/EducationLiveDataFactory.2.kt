package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.SortInfo

/**
 * A new LiveData per call; observers see nothing until a value is posted.
 */
internal val EducationLiveDataFactory = { MutableLiveData<List<SortInfo>>() }
