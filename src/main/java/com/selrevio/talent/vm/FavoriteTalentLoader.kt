/*
 * Loads favorite talent into talentLiveData, stamped with model.page.
 */
package com.selrevio.talent.vm

/**
 * 加载收藏人才
 * @param params page and limit
 */
suspend fun loadFavoriteTalent(model: MineViewModel, params: HashMap<String, Int>){
    val resume = model.fetchData { model.api.getFavoriteTalent(params) }
    resume?.let {
        // If page is 1, the data is stamped 1 and posted, and page then becomes 2.
        it.page = model.page
        model.talentLiveData.postValue(it)
        model.page++
    }
}
