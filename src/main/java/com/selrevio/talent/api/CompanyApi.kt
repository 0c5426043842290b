/*
 * Declares the Retrofit endpoints for company data: reading the company record and saving it in
 * parts, adding and removing its images, loading another company's detail and job list, following
 * or unfollowing it, and listing or deleting received applications as PendingTalent pages. Each
 * method is a suspend call, so it has to run inside a coroutine. Reads return a typed Response and
 * most writes return a BaseResult. The methods are independent and share no state.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.PageData
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.home.Company
import com.selrevio.talent.entity.home.CompanyInfo
import com.selrevio.talent.entity.home.ImageInfo
import com.selrevio.talent.entity.home.JobInfo
import com.selrevio.talent.entity.mine.PendingTalent
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CompanyApi : BaseApi {

    /**
     * Overload with no parameters. The same Kotlin name with a map parameter posts the edited
     * fields instead, so the argument list picks the call.
     */
    @GET("company_info")
    suspend fun companyInfo(): Response<Company>

    @FormUrlEncoded
    @POST("save_company_info")
    suspend fun companyInfo(@FieldMap map: Map<String, String>): BaseResult

    @FormUrlEncoded
    @POST("save_company_contact")
    suspend fun companyContact(@FieldMap map: Map<String, String>): BaseResult

    @FormUrlEncoded
    @POST("save_company_intro")
    suspend fun companyIntroduce(@FieldMap map: Map<String, String>): BaseResult

    @FormUrlEncoded
    @POST("save_company_base")
    suspend fun companyBase(@FieldMap map: Map<String, String>): BaseResult

    /** 保存公司图片 */
    @FormUrlEncoded
    @POST("save_company_img")
    suspend fun saveCompanyImage(@Field("img") img: String): Response<ImageInfo>

    /** 删除公司图片 */
    @DELETE("del_company_img")
    suspend fun deleteCompanyImage(@Query("id") id: String): BaseResult

    /** 公司详情 */
    @GET("company_show")
    suspend fun companyDetail(@Query("id") id: String): Response<CompanyInfo>

    /**
     * Takes a HashMap rather than a Map, so a read-only map built with mapOf cannot be passed
     * without converting it first.
     */
    @GET("company_jobs")
    suspend fun companyJobs(@QueryMap map: HashMap<String, String>): Response<PageData<JobInfo>>

    /** 关注企业 */
    @GET("company_focus")
    suspend fun companyFocus(@QueryMap map: Map<String, String>): BaseResult

    /** 取关企业 */
    @GET("cancel_company_focus")
    suspend fun cancelFavoriteCompany(@QueryMap map: Map<String, String>): BaseResult

    /**
     * Int map values are written in string form, so a value of 2 goes into the query string as 2.
     */
    @GET("com_jobs_apply")
    suspend fun pendingResume(@QueryMap map: Map<String, Int>): Response<PageData<PendingTalent>>

    @DELETE("del_jobs_apply")
    suspend fun deletePending(@Query("id") id: String): BaseResult
}
