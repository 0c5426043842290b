/*
 * Declares Retrofit calls that list interviews page by page, fetch one interview by id and post a
 * status change as form fields. The list call targets the same interview_list path as
 * HomeApi.getInterviewList, so a change to that endpoint affects both.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.PageData
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.mine.InterviewInfo
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface InterviewApi : BaseApi {

    @GET("interview_list")
    suspend fun getInterviewList(@QueryMap map: Map<String, Int>): Response<PageData<InterviewInfo>>

    @GET("interview_info")
    suspend fun getInterviewInfo(@Query("id") id: String): Response<InterviewInfo>

    @FormUrlEncoded
    @POST("set_interview_status")
    suspend fun setInterviewStatus(@FieldMap map: Map<String, String>): BaseResult

}
