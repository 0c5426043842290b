/*
 * Loads the post list for the QS_jobs sort type; if the result is non-null, it posts both the raw
 * list and a UI-shaped list.
 */
package com.selrevio.talent.vm

import com.selrevio.common.config.ConstantType

internal suspend fun SortViewModel.postListTask() {
    fetchData({
        api.getPostList(ConstantType.Sort.QS_jobs)
    })?.let {
        postListLiveData.postValue(it)
        // getPostUIList receives a mutable copy, not the list posted to postListLiveData.
        postUILiveData.postValue(getPostUIList(it.toMutableList()))
    }
}
