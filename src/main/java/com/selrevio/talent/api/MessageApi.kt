/*
 * Declares the messaging calls: paged notices, notice detail and read marking, plus chat session
 * lists, session info, updates and stock phrases. Every call except chatUpdate is a GET. The
 * chat_update path is also declared in PersonApi.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.PageData
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.message.CommonWord
import com.selrevio.talent.entity.message.IMessageInfo
import com.selrevio.talent.entity.message.Notice
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MessageApi : BaseApi {

    @GET("pms_list")
    suspend fun getNoticeList(@QueryMap map: Map<String, String>): Response<PageData<Notice>>

    @GET("pms_show")
    suspend fun getNoticeDetail(@QueryMap map: Map<String, String>): Response<Notice>

    @GET("pms_read")
    suspend fun setRead(@QueryMap map: Map<String, String>): BaseResult

    /**
     * Sends no parameters, and unlike setRead it names no notice.
     */
    @GET("pms_read_all")
    suspend fun setAllRead(): BaseResult

    /** 更新 IM 会话信息 */
    @FormUrlEncoded
    @POST("chat_update")
    suspend fun chatUpdate(@FieldMap map: Map<String, String>): BaseResult

    /**
     * Returns a plain List rather than a PageData page, so the caller gets no paging fields.
     */
    @GET("chat_list")
    suspend fun chatList(@QueryMap map: Map<String, String>): Response<List<IMessageInfo>>

    @GET("common_words_list")
    suspend fun getWordsList(): Response<List<CommonWord>>

    /** 会话信息 */
    @GET("chat_info")
    suspend fun chatInfo(@Query("to_uid") uid: String): Response<IMessageInfo>

}
