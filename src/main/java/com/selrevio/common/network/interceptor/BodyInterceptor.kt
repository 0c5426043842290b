/*
 * Adds a sign parameter to requests before they proceed. Form-encoded POST bodies are rebuilt with
 * sign appended as a field, and GET or DELETE URLs get sign appended as a query parameter. The
 * value comes from signature() over the request's own parameters, so sign never covers itself.
 * Other methods and non-form POST bodies pass through unchanged.
 */
package com.selrevio.common.network.interceptor

import com.selrevio.common.extension.signature
import java.io.IOException
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/*
    * Body拦截器->POST包含sign参数
    * */
class BodyInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        //POST请求默认加sign到FormBody提交，GET或DELETE请求到url提交
        val signParams = mutableMapOf<String, String>()
        if (request.method == "POST" && request.body is FormBody) {
            //构建新的FormBody，但是要把原接口的Body结构重新拆分添加到sign排序中
            val formBuilder = FormBody.Builder()
            (request.body as FormBody).apply {
                // Same-name fields all stay in the new form, but the map keeps only the last value
                // for signing.
                for (i in 0 until size) {
                    signParams[name(i)] = value(i)
                    formBuilder.add(name(i), value(i))
                }
            }
            val sign = signParams.signature()
            formBuilder.add("sign", sign)
            // Example: body a=1&b=2 becomes a=1&b=2&sign=<signature of {a=1, b=2}>.
            request = request.newBuilder().method(request.method, formBuilder.build()).build()
        } else if (request.method == "GET" || request.method == "DELETE") {
            // 把原接口的参数重新拆分添加到sign排序中
            val httpUrl = request.url
            // queryParameter returns the first value for a name and null for a valueless one. A
            // null value is left out of the signature but stays in the URL.
            httpUrl.queryParameterNames.forEach {
                val value = httpUrl.queryParameter(it)
                value?.let { itemValue ->
                    signParams[it] = itemValue
                }
            }
            val sign = signParams.signature()
            //在url上加上sign参数
            val newHttpUrl = httpUrl.newBuilder()
                    .addQueryParameter("sign", sign)
                    .build()

            request = request.newBuilder().url(newHttpUrl).build()
        }

        return chain.proceed(request)
    }
}
