/*
 * Declares order calls: a paged list, one order's detail, per-type counts, and paying, cancelling
 * or deleting an existing order. Payment returns a PayEntity, while cancel and delete return only
 * a BaseResult. Every call that targets one order names it by oid.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.PageData
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.member.PayEntity
import com.selrevio.talent.entity.mine.MemberOrder
import com.selrevio.talent.entity.order.OrderDetail
import com.selrevio.talent.entity.order.OrderTypeCount
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface OrderApi : BaseApi {

    /**
     * String-valued version of the order_list call that MemberApi also declares with Int values.
     */
    @GET("order_list")
    suspend fun orderList(@QueryMap map: Map<String, String>): Response<PageData<MemberOrder>>

    @GET("order_detail")
    suspend fun orderDetail(@Query("oid") oid: String): Response<OrderDetail>

    /**
     * Takes no parameters and returns one OrderTypeCount object.
     */
    @GET("order_type_count")
    suspend fun orderTypeCount(): Response<OrderTypeCount>

    /**
     * Pays an order that already exists, identified by oid, whereas MemberApi's buy calls start
     * from a package or add-on.
     */
    @FormUrlEncoded
    @POST("order_pay")
    suspend fun orderPay(
        @Field("oid") oid: String,
        @Field("payment_name") payment_name: String
    ): Response<PayEntity>


    /** 取消订单 */
    @FormUrlEncoded
    @POST("cancel_order")
    suspend fun cancelOrder(@Field("oid") oid: String): BaseResult

    /** 删除订单 */
    @DELETE("delete_order")
    suspend fun deleteOrder(@Query("oid") oid: String): BaseResult

}
