/*
 * Loads favorite posts into postLiveData, stamped with model.page.
 */
package com.selrevio.talent.vm

/**
 * 加载收藏职位
 * @param params page and limit
 */
suspend fun loadFavoritePost(model: MineViewModel, params: HashMap<String, Int>){
    val post = model.fetchData { model.api.getFavoritePost(params) }
    post?.let {
        it.page = model.page
        model.postLiveData.postValue(it)
        // This is the same counter that the company and talent loaders advance.
        model.page++
    }
}
