/*
 * Declares the promotion calls: reading invite records, fetching the promoter QR code data and
 * posting a resume through promoter_resume. Each is an independent suspend call.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.find.CreateQrCode
import com.selrevio.talent.entity.mine.InviteRecord
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface InviteApi : BaseApi {

    /**
     * Returns a single InviteRecord object rather than a PageData page, even though the path names
     * a list.
     */
    @GET("get_spread_list")
    suspend fun getInviteRecord(@QueryMap map: Map<String, String>): Response<InviteRecord>

    /** 获取推广二维码 */
    @GET("get_promoter_qr")
    suspend fun getPromoterQr(): Response<CreateQrCode>

    @FormUrlEncoded
    @POST("promoter_resume")
    suspend fun promoterResume(@FieldMap map: Map<String, String>): BaseResult

}
