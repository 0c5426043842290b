/*
 * Declares read-only GET calls for the discovery section: adverts, news categories and a paged
 * news list, each filtered by whatever query entries the caller puts in its map.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.PageData
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.find.AdInfo
import com.selrevio.talent.entity.find.NewsInfo
import com.selrevio.talent.entity.find.NewsSortInfo
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface FindApi : BaseApi {

    @GET("ad_list")
    suspend fun adList(@QueryMap map: Map<String, String>): Response<List<AdInfo>>

    /** 新闻分类列表 */
    @GET("article_cat")
    suspend fun getNewsSort(@QueryMap map: Map<String, String>): Response<List<NewsSortInfo>>

    /** 新闻列表 */
    @GET("article_list")
    suspend fun getNewsList(@QueryMap map: Map<String, String>): Response<PageData<NewsInfo>>

}
