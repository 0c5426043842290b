/*
 * Calls api.editMobile through fetchEmptyData and posts any non-null result to editMobileLiveData,
 * then returns it.
 */
package com.selrevio.talent.vm

internal suspend fun MineViewModel.editMobile(mobile: String, code: String) =
  fetchEmptyData { api.editMobile(mobile, code) }?.apply {
    editMobileLiveData.postValue(this)
  }
