/*
 * Declares the calls made against a resume. It loads a resume by id, adds it to or removes it from
 * favourites, posts company, personal and chat-update messages, calls resume_get, saves an
 * interview, and reports resumes or jobs. personDetail is the only call returning typed data, and
 * every other call returns a BaseResult.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.home.ResumeInfo
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PersonApi : BaseApi {

    @GET("resume_show")
    suspend fun personDetail(@Query("id") id: String): Response<ResumeInfo>

    /**
     * collect and cancelCollect are both GET requests with one id query. The second matches
     * MineApi.cancelCollect.
     */
    @GET("resume_favorites")
    suspend fun collect(@Query("id") id: String): BaseResult

    @GET("cancel_resume_favorites")
    suspend fun cancelCollect(@Query("id") id: String): BaseResult

    @FormUrlEncoded
    @POST("company_chat")
    suspend fun companyChat(@FieldMap map: Map<String, String>): BaseResult

    /**
     * Returns a BaseResult with no typed payload.
     */
    @GET("resume_get")
    suspend fun getResume(@Query("id") id: String): BaseResult

    /**
     * Interview details go in as form fields from the caller's map. An empty map posts an empty
     * body.
     */
    @FormUrlEncoded
    @POST("interview_save")
    suspend fun interviewSave(@FieldMap map: Map<String, String>): BaseResult

    /**
     * resumeReport and jobsReport below share one shape: form fields from a map and a BaseResult
     * back.
     */
    @FormUrlEncoded
    @POST("resume_report")
    suspend fun resumeReport(@FieldMap map: Map<String, String>): BaseResult

    /** 更新 IM 会话信息 */
    @FormUrlEncoded
    @POST("chat_update")
    suspend fun chatUpdate(@FieldMap map: Map<String, String>): BaseResult

    /**
     * Counterpart of companyChat posting to personal_chat with the same map-to-form pattern.
     */
    @FormUrlEncoded
    @POST("personal_chat")
    suspend fun personalChat(@FieldMap map: Map<String, String>): BaseResult

    /**
     * Reports a job, using the same map-to-form pattern as resumeReport.
     */
    @FormUrlEncoded
    @POST("jobs_report")
    suspend fun jobsReport(@FieldMap map: Map<String, String>): BaseResult

}
