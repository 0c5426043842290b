package com.selrevio.talent.vm

/**
 * The page counter advances only after a non-null result, so failed fetches retry the same page.
 */
internal suspend fun MineViewModel.getApplyList(map: HashMap<String, Int>) =
  fetchData { api.getApplyList(map) }?.apply {
    // Tag the result with the current page, then advance the view model's page counter
    page = this@getApplyList.page
    deliveryLiveData.postValue(this)
    // Incremented after posting, so the posted result keeps the page it was fetched for.
    this@getApplyList.page++
  }
