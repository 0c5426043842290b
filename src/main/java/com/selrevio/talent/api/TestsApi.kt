/*
 * Declares the assessment calls as a Retrofit service: listing assessments, saving a result,
 * reading one's own results by type, and paging invitations from companies. It also gets a QR
 * code, either for an assessment invitation or through a company chat invite. Both QR calls decode
 * into CreateQrCode. The first names its two form fields, and the second posts a free map.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.PageData
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.find.Appraisal
import com.selrevio.talent.entity.find.CompanyPsyList
import com.selrevio.talent.entity.find.CreateQrCode
import com.selrevio.talent.entity.find.PersonPsy
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface TestsApi : BaseApi {

    /**
     * 测评列表
     */
    @GET("psychological_list")
    suspend fun psychologicalList(): Response<Appraisal>

    /**
     * 保存测评结果
     */
    @FormUrlEncoded
    @POST("psy_resume")
    suspend fun psyResume(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 我的测评结果
     */
    @GET("person_psy_list")
    suspend fun personPsyList(@Query("type") type: Int): Response<PersonPsy>

    /**
     * 我的邀请列表
     */
    @GET("psy_invite_list")
    suspend fun psyInviteList(@QueryMap params: Map<String, String>): Response<PageData<CompanyPsyList>>

    /**
     * 生成二维码
     */
    @POST("create_qrcode")
    @FormUrlEncoded
    suspend fun createQrCode(@Field("psy_id") psyId: String,
                             @Field("invite_id") inviteId: String): Response<CreateQrCode>

    /**
     * 企业邀请测评
     */
    @FormUrlEncoded
    @POST("chat_invite")
    suspend fun chatInvite(@FieldMap params: Map<String, String>): Response<CreateQrCode>
}
