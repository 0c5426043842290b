/*
 * Parses the body of every HTTP 200 response as BaseResult. On status 410001 it closes that
 * response, asks TokenConfig for a new token and sends the request once more, returning that
 * second response as is.
 */
package com.selrevio.common.network.interceptor

import com.blankj.utilcode.util.GsonUtils
import com.selrevio.common.network.TokenConfig
import com.selrevio.common.network.base.BaseResult
import java.io.IOException
import java.nio.charset.StandardCharsets
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Token与重新获取拦截器
 */
class TokenInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        //获取请求结果
        val originalResponse = chain.proceed(chain.request())
        // Responses with other codes are returned without their body being read.
        if (originalResponse.code == 200) {
            //response结果转成文本字符串
            val body = originalResponse.body
            val source = body!!.source()
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            val buffer = source.buffer
            val charset = StandardCharsets.UTF_8
            // Reading a clone of the buffer leaves the body unconsumed, so callers downstream can
            // still read it.
            val jsonString = buffer.clone().readString(charset)

            val result = GsonUtils.fromJson(jsonString, BaseResult::class.java)
            // Status 410001 triggers one token refresh and a single retry; the first response is
            // closed before the retry.
            if (result.status == 410001) {
                originalResponse.close()
                TokenConfig.getNewToken()//重新请求Token接口
                return chain.proceed(chain.request().newBuilder().build())//重新请求获取的token
            }
        }
        return originalResponse
    }
}
