/*
 * Declares lookup calls for filters and pickers as a Retrofit service, plus creating a company
 * page and paging the companies that sent interview invitations. Four methods hit the same
 * classify endpoint and differ only in input and decoded type. Two take a full query map, and two
 * take just cat and decode a list of SortTime or PostInfo. The district and tag lookups need no
 * parameters.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.PageData
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.home.FilterClassify
import com.selrevio.talent.entity.home.PostInfo
import com.selrevio.talent.entity.home.ProvinceInfo
import com.selrevio.talent.entity.home.SortTime
import com.selrevio.talent.entity.mine.InterviewJobs
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The classify methods share one path, so only the cat value or map the caller passes selects what
 * the server returns. That reply must fit the declared return type for the body to be read.
 */
interface SortApi : BaseApi {

    /**
     * 筛选列表
     */
    @GET("classify")
    suspend fun getClassify(@QueryMap map: Map<String, String>): Response<FilterClassify>

    /**
     * 筛选列表
     */
    @GET("classify")
    suspend fun getSortList(@QueryMap map: Map<String, String>): Response<HashMap<String, String>>

    /**
     * 获取发布时间
     */
    @GET("classify")
    suspend fun getSortTime(@Query("cat") cat: String): Response<List<SortTime>>

    /**
     * 获取职业岗位
     */
    @GET("classify")
    suspend fun getPostList(@Query("cat") cat: String): Response<List<PostInfo>>

    /**
     * 获取期望城市
     */
    @GET("district")
    suspend fun getDistrict(): Response<List<ProvinceInfo>>

    /**
     * 获取标签
     */
    @GET("tag_list")
    suspend fun getTagList(): Response<HashMap<String, String>>

    /**
     * 创建公司主页
     */
    @FormUrlEncoded
    @POST("create_company")
    suspend fun createCompany(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 查看已邀请企业
     */
    @GET("interview_jobs")
    suspend fun interviewJobs(@Query("id") id: String): Response<PageData<InterviewJobs>>
}
