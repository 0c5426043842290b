/*
 * Retrofit converter factory. Each response is parsed into a JsonObject, the data field is
 * stripped when the status is not 200, and the remaining tree is then bound to the requested type
 * through Gson's adapter. Request bodies go through the stock Gson converter unchanged.
 */
package com.selrevio.common.network.convert

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.selrevio.common.network.base.BaseResult
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Gson converter that reads the envelope first: a failed answer's data (often "" or []) is dropped,
 * so the caller gets status and msg instead of a parse error.
 */
class CustomGsonConvertFactory private constructor(private val gson: Gson) : Converter.Factory() {

    private val delegate = GsonConverterFactory.create(gson)

    override fun responseBodyConverter(
        type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { body ->
            body.use {
                val json = gson.fromJson(it.charStream(), JsonObject::class.java)
                // A missing status and a non-200 status both remove data. For example,
                // {status:410002, msg, data:""} is reduced to {status, msg}, so an object-typed
                // data property stays null instead of failing to parse "".
                if (json.get("status")?.asInt != BaseResult.SUCCESS) json.remove("data")
                adapter.fromJsonTree(json)
            }
        }
    }

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)

    companion object {
        // Every call builds a new default Gson, so neither direction has custom type adapters
        // registered.
        fun create(): CustomGsonConvertFactory = CustomGsonConvertFactory(Gson())
    }
}
