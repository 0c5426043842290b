/*
 * Calls api.editCurrent through fetchEmptyData and posts 0 to editCurrentLiveData only on a
 * non-null result, which is also returned.
 */
package com.selrevio.talent.vm

internal suspend fun MineViewModel.editCurrent(map: Map<String, String>) =
  fetchEmptyData { api.editCurrent(map) }?.apply {
    editCurrentLiveData.postValue(0)
  }
