/*
 * Holds a file-private, initially unset LiveData of paged favorite posts.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.entity.mine.FavoritePost

private val postLiveData = MutableLiveData<PageData<FavoritePost>>()
