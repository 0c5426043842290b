/*
 * Declares membership and billing calls: package lists and add-on options, the current package and
 * its paged usage detail, paged orders, and purchases of packages, add-ons or buyFamous. Each
 * purchase posts form fields and returns a PayEntity, while confirmPay posts an order id under oid
 * and returns a BaseResult. incrementList sends its type argument as the cat query parameter, not
 * as type. Paged calls take Int-valued maps.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.PageData
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.member.IncrementInfo
import com.selrevio.talent.entity.member.PayEntity
import com.selrevio.talent.entity.mine.MemberInfo
import com.selrevio.talent.entity.mine.MemberOption
import com.selrevio.talent.entity.mine.MemberOrder
import com.selrevio.talent.entity.mine.SetMealDetail
import com.selrevio.talent.entity.mine.SetMealInfo
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MemberApi : BaseApi {

    /**
     * Returns a plain List with no paging wrapper.
     */
    @GET("setmeal_list")
    suspend fun getSetMealList(): Response<List<SetMealInfo>>

    /** 套餐包增值选项列表 */
    @GET("setmeal_increment_list")
    suspend fun incrementList(@Query("cat") type: String): Response<MemberOption>

    /** 增值服务信息 */
    @GET("increment_info")
    suspend fun incrementInfo(@Query("type") type: Int): Response<IncrementInfo>

    /**
     * Returns paged SetMealDetail rows, and each Int map value is sent as its decimal string.
     */
    @GET("setmeal_detail")
    suspend fun mySetMealDetail(@QueryMap map: Map<String, Int>): Response<PageData<SetMealDetail>>

    /**
     * Uses the same order_list path as OrderApi.orderList, but this version takes Int values, so
     * it can only send numeric filters.
     */
    @GET("order_list")
    suspend fun orderList(@QueryMap map: Map<String, Int>): Response<PageData<MemberOrder>>

    @GET("my_setmeal")
    suspend fun mySetMeal(): Response<MemberInfo>

    /** 确认支付 */
    @FormUrlEncoded
    @POST("confirm_pay")
    suspend fun confirmPay(@Field("oid") oid: String): BaseResult

    /** 购买套餐包 */
    @FormUrlEncoded
    @POST("buy_setmeal")
    suspend fun buySetmeal(
        @Field("payment_name") payment_name: String,
        @Field("setmeal_id") setmeal_id: String
    ): Response<PayEntity>

    /** 增值服务购买 */
    @FormUrlEncoded
    @POST("buy_increment")
    suspend fun buyIncrement(@FieldMap map: HashMap<String, String>): Response<PayEntity>

    /** （企业）购买增值包 */
    @FormUrlEncoded
    @POST("com_buy_increment")
    suspend fun comBuyIncrement(@FieldMap map: HashMap<String, String>): Response<PayEntity>

    /** 购买名企推荐 */
    @FormUrlEncoded
    @POST("buy_famous")
    suspend fun buyFamous(@Field("payment_name") payment_name: String): Response<PayEntity>

}
