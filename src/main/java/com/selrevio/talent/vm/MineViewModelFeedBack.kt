/*
 * Calls api.feedBack through fetchEmptyData and posts 0 to feedBackLiveData only on a non-null
 * result, which is also returned.
 */
package com.selrevio.talent.vm

internal suspend fun MineViewModel.feedBack(map: Map<String, String>) =
  fetchEmptyData { api.feedBack(map) }?.apply {
    feedBackLiveData.postValue(0)
  }
