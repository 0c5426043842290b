/*
 * Declares the home-screen calls: region defaults and open-region checks, popup decisions and the
 * posting of a popup type back to the server, and paged job, resume and interview lists. Each is
 * an independent suspend call. getInterviewList uses the same path as
 * InterviewApi.getInterviewList.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.PageData
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.home.DistrictDefault
import com.selrevio.talent.entity.home.JobInfo
import com.selrevio.talent.entity.home.PopType
import com.selrevio.talent.entity.home.ProvinceInfo
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.mine.InterviewInfo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface HomeApi : BaseApi {

    /** 地区默认配置 */
    @GET("district_default")
    suspend fun districtDefault(): Response<DistrictDefault>

    /** 弹窗判断 */
    @GET("pop_type")
    suspend fun popType(): Response<PopType>

    /** 设置弹窗展示状态 */
    @FormUrlEncoded
    @POST("set_pop_status")
    suspend fun setPopStatus(@Field("type") type: String): BaseResult

    /** 地区开通状态 */
    @GET("district_open")
    suspend fun districtOpen(): Response<List<ProvinceInfo>>

    /**
     * Returns the same DistrictDefault shape as districtDefault, looked up by a region name that
     * Retrofit URL-encodes into the query.
     */
    @GET("check_open")
    suspend fun checkOpen(@Query("name") name: String): Response<DistrictDefault>

    /**
     * Filters and paging go in the map. An empty map sends the request with no query string at
     * all.
     */
    @GET("job_list")
    suspend fun getJobList(@QueryMap map: Map<String, String>): Response<PageData<JobInfo>>

    @GET("resume_list")
    suspend fun getResumeList(@QueryMap map: Map<String, String>): Response<PageData<ResumeInfo>>

    /** 获取面试邀请列表 */
    @GET("interview_list")
    suspend fun getInterviewList(@QueryMap map: Map<String, Int>): Response<PageData<InterviewInfo>>

}
