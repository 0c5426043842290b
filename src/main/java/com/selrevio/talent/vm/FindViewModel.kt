/*
 * Loads the discover screen's ads, news categories and paged news on IO coroutines in
 * viewModelScope, posting each non-null result to its own LiveData. A category set through
 * setCatId narrows later news loads, and the page counter carries over between getNewsList calls.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.api.FindApi
import com.selrevio.talent.entity.find.AdInfo
import com.selrevio.talent.entity.find.NewsInfo
import com.selrevio.talent.entity.find.NewsSortInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 发现：广告位、星标雇主、资讯分类和资讯列表
 */
class FindViewModel : BaseViewModel() {

    private val api by lazy { ApiFactory.create(FindApi::class.java) }

    val adLiveData by lazy { MutableLiveData<List<AdInfo>>() }
    /**
     * Sends the same request as adLiveData but posts a mutable copy to a separate stream, so two
     * ad slots can load without overwriting each other.
     */
    val adQsLiveData by lazy { MutableLiveData<MutableList<AdInfo>>() }
    val sortLiveData by lazy { MutableLiveData<List<NewsSortInfo>>() }
    val listLiveData by lazy { MutableLiveData<PageData<NewsInfo>>() }

    private var page = 1
    /**
     * Read only when a news request is built, so set it before calling getNewsList.
     */
    private var catId: String? = null

    fun setCatId(catId: String?) {
        this.catId = catId
    }

    /**
     * The alias names the ad slot, e.g. "app_discover_top" for the discover banner.
     */
    fun adList(alias: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.adList(hashMapOf("alias" to alias)) }?.let { adLiveData.postValue(it) }
        }
    }

    fun adQsList(alias: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.adList(hashMapOf("alias" to alias)) }?.let {
                adQsLiveData.postValue(it.toMutableList())
            }
        }
    }

    fun newsSort() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.getNewsSort(hashMapOf()) }?.let { sortLiveData.postValue(it) }
        }
    }

    /**
     * The page loaded is stamped on the result before the counter moves on, so page 1 tells
     * observers to replace their list. An empty category asks for all news.
     */
    fun getNewsList(refresh: Boolean = true) {
        if (refresh) page = 1
        // For example, a refresh sends page 1 with pageSize 10; once it answers, page becomes 2,
        // so getNewsList(false) asks for page 2.
        val map = hashMapOf("page" to page.toString(), "pageSize" to 10.toString())
        catId?.takeIf { it.isNotEmpty() }?.let { map["cid"] = it }
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.getNewsList(map) }?.let {
                it.page = page
                listLiveData.postValue(it)
                // A failed fetch skips this step, so the next load-more asks for the same page
                // again.
                page++
            }
        }
    }
}
