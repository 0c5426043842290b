/*
 * Declares the personal-centre calls. It covers account reads and edits (name, mobile with code,
 * password, edit_current, resume privacy), lists of favourites, applications and followed
 * companies, following and unfollowing companies, resume refresh, identity switch, feedback and
 * WeChat binding. Paged lists take Int query maps, and edits post form fields. Several paths
 * repeat other interfaces: user_info in LoginApi, company_focus and cancel_company_focus in
 * CompanyApi, and cancel_resume_favorites in PersonApi.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.PageData
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.login.UserInfo
import com.selrevio.talent.entity.mine.CheckInfo
import com.selrevio.talent.entity.mine.DeliveryInfo
import com.selrevio.talent.entity.mine.FavoriteCompany
import com.selrevio.talent.entity.mine.FavoritePost
import com.selrevio.talent.entity.mine.FavoriteTalent
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MineApi : BaseApi {

    /**
     * Same user_info path and return type as LoginApi.userInfo.
     */
    @GET("user_info")
    suspend fun userInfo(): Response<UserInfo>

    @FormUrlEncoded
    @POST("edit_user_name")
    suspend fun editUserName(@Field("user_name") userName: String): BaseResult

    /**
     * The mobile number and the code go in one form body, so both have to be supplied in the same
     * call.
     */
    @FormUrlEncoded
    @POST("edit_mobile")
    suspend fun editMobile(
        @Field("mobile") mobile: String,
        @Field("code") code: String
    ): BaseResult

    /**
     * Sends password and password1 as two separate form fields, and nothing in this call compares
     * them.
     */
    @FormUrlEncoded
    @POST("save_password")
    suspend fun savePassword(
        @Field("password") password: String,
        @Field("password1") password1: String
    ): BaseResult

    @FormUrlEncoded
    @POST("edit_current")
    suspend fun editCurrent(@FieldMap map: Map<String, String>): BaseResult

    @FormUrlEncoded
    @POST("set_resume_prvacy")
    suspend fun setResumePrvacy(@FieldMap map: Map<String, String>): BaseResult

    /**
     * The four list calls that follow share one pattern: Int map values sent as query strings, and
     * a PageData wrapper of the entity type.
     */
    @GET("com_favorites")
    suspend fun getFavoriteTalent(@QueryMap map: Map<String, Int>): Response<PageData<FavoriteTalent>>

    @GET("personal_favorites")
    suspend fun getFavoritePost(@QueryMap map: Map<String, Int>): Response<PageData<FavoritePost>>

    @GET("jobs_apply_list")
    suspend fun getApplyList(@QueryMap map: Map<String, Int>): Response<PageData<DeliveryInfo>>

    @GET("focus_company")
    suspend fun getFavoriteCompany(@QueryMap map: Map<String, Int>): Response<PageData<FavoriteCompany>>

    /**
     * Takes a single id and builds the query from it, whereas cancelFavoritePost takes a whole
     * map.
     */
    @GET("cancel_resume_favorites")
    suspend fun cancelCollect(@Query("id") id: String): BaseResult

    @GET("cancel_jobs_favorites")
    suspend fun cancelFavoritePost(@QueryMap map: Map<String, String>): BaseResult

    @GET("check_company_contact_info")
    suspend fun checkInfo(): Response<CheckInfo>

    /** 关注企业 */
    @GET("company_focus")
    suspend fun companyFocus(@QueryMap map: Map<String, String>): BaseResult

    /**
     * Sent as a GET, so the map entries go into the URL query rather than a body.
     */
    @GET("cancel_company_focus")
    suspend fun cancelFavoriteCompany(@QueryMap map: Map<String, String>): BaseResult

    /**
     * pid is the only form field. switchUType and unbindWXUser follow the same pattern, each
     * sending one field named any.
     */
    @FormUrlEncoded
    @POST("refresh_resume")
    suspend fun refreshResume(@Field("pid") pid: String): BaseResult

    /** 切换身份 */
    @FormUrlEncoded
    @POST("switch_utype")
    suspend fun switchUType(@Field("any") any: String): BaseResult

    /** 意见反馈 */
    @FormUrlEncoded
    @POST("feedback")
    suspend fun feedBack(@FieldMap map: Map<String, String>): BaseResult

    /** 解除微信绑定 */
    @FormUrlEncoded
    @POST("unbind_weixin_user")
    suspend fun unbindWXUser(@Field("any") any: String): BaseResult

    /** 绑定微信 */
    @FormUrlEncoded
    @POST("bind_weixin_user")
    suspend fun bindWXUser(@Field("code") code: String): BaseResult

}
