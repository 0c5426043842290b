/*
 * Adds the common headers to every request before it proceeds. These are authorization (only when
 * a token exists), Version, channel, Content-Type and register-source.
 */
package com.selrevio.common.network.interceptor

import com.selrevio.common.config.Constant
import com.selrevio.common.extension.versionName
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求头拦截器，加上token等公共头
 */
class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // addHeader appends, so a header the request already carries under the same name stays
        // alongside the new one.
        val builder = chain.request().newBuilder()

        //加上auth头
        Constant.token?.let {
            builder.addHeader("authorization", "Bear $it")
        }
        builder.addHeader("Version", versionName)
        builder.addHeader("channel", "android")
        builder.addHeader("Content-Type", "application/json")
        builder.addHeader("register-source", "18")

        return chain.proceed(builder.build())
    }
}
