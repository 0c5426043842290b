/*
 * Calls api.editUserName through fetchEmptyData and posts any non-null result to editNameLiveData,
 * then returns it.
 */
package com.selrevio.talent.vm

internal suspend fun MineViewModel.editUserName(user_name: String) =
  fetchEmptyData { api.editUserName(user_name) }?.apply {
    editNameLiveData.postValue(this)
  }
