/*
 * Holds one lazily built Retrofit instance for the app. It is backed by one OkHttpClient with
 * 15-second call, connect and read timeouts and with token, header and body interceptors, which
 * run in that order. The client is built on the first access of retrofit.
 */
package com.selrevio.common.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit

import com.selrevio.common.network.convert.CustomGsonConvertFactory
import com.selrevio.common.network.interceptor.BodyInterceptor
import com.selrevio.common.network.interceptor.HeaderInterceptor
import com.selrevio.common.network.interceptor.TokenInterceptor

object HttpClient {

    /**
     * OkHttpClient配置
     */
    private val requestClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            callTimeout(15, TimeUnit.SECONDS)
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(15, TimeUnit.SECONDS)
            addInterceptor(TokenInterceptor())
            addInterceptor(HeaderInterceptor())
            addInterceptor(BodyInterceptor())
        }.build()
    }


    /**
     * Retrofit配置
     */
    val retrofit: Retrofit by lazy {
        Retrofit.Builder().apply {
            // The base URL can be set through a system property, read once on first use; otherwise
            // a built-in default is used.
            baseUrl(System.getProperty("talent.api.url", "https://api.recruit-service.example/api/"))
            client(requestClient)
            addConverterFactory(CustomGsonConvertFactory.create())
        }.build()
    }
}
