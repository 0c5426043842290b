/*
 * Declares the authentication calls. It fetches an image validation code and sends a code. Login,
 * register and one-key login each post form fields and return a Token, and get_access_token
 * exchanges a refresh token for a new Token. userInfo reads the account and cancel_account closes
 * it.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.login.ImageValidCode
import com.selrevio.talent.entity.login.Token
import com.selrevio.talent.entity.login.UserInfo
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApi : BaseApi {

    @GET("image_valid_code")
    suspend fun imageValidCode(): Response<ImageValidCode>

    /**
     * The refresh token travels as a URL query parameter, so it appears in the request URL instead
     * of a form body.
     */
    @GET("get_access_token")
    suspend fun getRefreshToken(@Query("refresh_token") refreshToken: String): Response<Token>

    @FormUrlEncoded
    @POST("send_code")
    suspend fun sendCode(@FieldMap map: Map<String, String>): BaseResult

    @FormUrlEncoded
    @POST("login")
    suspend fun login(@FieldMap map: Map<String, String>): Response<Token>

    @FormUrlEncoded
    @POST("register")
    suspend fun register(@FieldMap map: Map<String, String>): Response<Token>

    @FormUrlEncoded
    @POST("one_key_login")
    suspend fun oneKeyLogin(@FieldMap map: Map<String, String>): Response<Token>

    @GET("user_info")
    suspend fun userInfo(): Response<UserInfo>

    @FormUrlEncoded
    @POST("cancel_account")
    suspend fun deleteAccount(@FieldMap map: Map<String, String>): BaseResult

}
