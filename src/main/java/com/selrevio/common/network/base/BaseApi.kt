/*
 * Declares the Retrofit multipart upload endpoint. File parts and extra named form fields go to
 * upload_image in one POST, and the reply is read as Response<UploadEntity>.
 */
package com.selrevio.common.network.base

import com.selrevio.talent.entity.UploadEntity
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface BaseApi {

    //上传文件
    @Multipart
    @POST("upload_image")
    suspend fun uploadPicture(
        @Part fileArray:MutableList<MultipartBody.Part>, @PartMap params: MutableMap<String, RequestBody>
    ): Response<UploadEntity>

}
