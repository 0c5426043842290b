/*
 * Fetches one page of favorite companies and posts it, stamped with the current model.page.
 */
package com.selrevio.talent.vm

/**
 * 加载收藏公司
 * @param params page and limit
 */
suspend fun loadFavoriteCompany(model: MineViewModel, params: HashMap<String, Int>){
    val company = model.fetchData { model.api.getFavoriteCompany(params) }
    // A null fetch result posts nothing and leaves page unchanged.
    company?.let {
        it.page = model.page
        model.companyLiveData.postValue(it)
        model.page++
    }
}
