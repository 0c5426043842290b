/*
 * Declares the job-post calls as a Retrofit service: publishing, loading, listing and counting
 * posts, changing their refresh settings, and applying to, favouriting or hiding a post.
 * Favouriting and hiding each have an undo call. Writes go as form fields in a POST body. Reads
 * and the toggle actions are GETs that carry an id or a map in the query string. Calls that only
 * report an outcome return BaseResult, and calls that bring data wrap it in Response.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.PageData
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.home.JobInfo
import com.selrevio.talent.entity.mine.JobNumber
import com.selrevio.talent.entity.mine.ManagePost
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Every method suspends, so it must be called from a coroutine. jobInfo sends its id under the key
 * yid, while jobShow and the toggle actions send it as id. Both loaders decode into JobInfo.
 */
interface PostApi : BaseApi {

    /**
     * 发布编辑职位
     */
    @FormUrlEncoded
    @POST("add_jobs")
    suspend fun addJob(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 职位信息
     */
    @GET("edit_jobs_info")
    suspend fun jobInfo(@Query("yid") id: String): Response<JobInfo>

    /**
     * 职位列表
     */
    @GET("jobs_list")
    suspend fun jobList(@QueryMap params: Map<String, String>): Response<PageData<ManagePost>>

    /**
     * 职位数据
     */
    @GET("jobs_data")
    suspend fun jobNumber(): Response<JobNumber>

    /**
     * 职位详情
     */
    @GET("job_show")
    suspend fun jobShow(@Query("id") id: String): Response<JobInfo>

    /**
     * 编辑刷新职位设置
     */
    @FormUrlEncoded
    @POST("set_jobs")
    suspend fun setJobs(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 收藏职位
     */
    @GET("jobs_favorites")
    suspend fun collect(@Query("id") id: String): BaseResult

    /**
     * 取消收藏
     */
    @GET("cancel_jobs_favorites")
    suspend fun cancelCollect(@Query("id") id: String): BaseResult

    /**
     * 不感兴趣
     */
    @GET("jobs_uninterested")
    suspend fun uninterested(@Query("id") id: String): BaseResult

    /**
     * 取消不感兴趣
     */
    @GET("cancel_jobs_uninterested")
    suspend fun cancelUninterested(@Query("id") id: String): BaseResult

    /**
     * 简历投递
     */
    @GET("resume_apply")
    suspend fun resumeApply(@Query("id") id: String): BaseResult
}
