/*
 * Declares the resume calls as a Retrofit service: creating a resume, reading it back, attaching
 * or removing an uploaded file, saving each section of the step-by-step editor, managing the
 * generated resume image, and reading or deleting single section records. Each section editor
 * posts its map as form fields and returns only BaseResult. Saved data therefore comes back only
 * through myResume or a getGroupData call. Deletes use DELETE and put their map in the query
 * string, because these methods declare no body.
 */
package com.selrevio.talent.api

import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.Response
import com.selrevio.talent.entity.home.CertificateInfo
import com.selrevio.talent.entity.home.EducationInfo
import com.selrevio.talent.entity.home.ExperienceInfo
import com.selrevio.talent.entity.home.ImageInfo
import com.selrevio.talent.entity.home.LanguageInfo
import com.selrevio.talent.entity.home.ProjectInfo
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.home.TrainingInfo
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Every method suspends and must run in a coroutine. Map-based methods send each entry as given,
 * so key names and values must already match what the server expects. Nothing in this interface
 * checks them.
 */
interface ResumeApi : BaseApi {

    /**
     * 创建简历
     */
    @FormUrlEncoded
    @POST("add_resume")
    suspend fun addResume(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 简历信息
     */
    @GET("my_resume")
    suspend fun myResume(): Response<ResumeInfo>

    /**
     * 保存简历上传附件
     */
    @FormUrlEncoded
    @POST("save_word_resume")
    suspend fun saveAnnex(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 删除简历附件
     */
    @FormUrlEncoded
    @POST("del_word_resume")
    suspend fun delWordResume(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 第一步:基本信息
     */
    @FormUrlEncoded
    @POST("edit_basic_info")
    suspend fun editBasicInfo(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 第二步:工作经验
     */
    @FormUrlEncoded
    @POST("edit_work")
    suspend fun editWork(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 第三步:项目经验
     */
    @FormUrlEncoded
    @POST("edit_project")
    suspend fun editProject(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 第四步:专长标签
     */
    @FormUrlEncoded
    @POST("edit_specialty")
    suspend fun editSpecialty(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 第五步:教育经历
     */
    @FormUrlEncoded
    @POST("edit_education")
    suspend fun editEducation(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 第六步:培训经历
     */
    @FormUrlEncoded
    @POST("edit_training")
    suspend fun editTraining(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 第七步:证书荣誉
     */
    @FormUrlEncoded
    @POST("edit_credent")
    suspend fun editCertificate(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 第八步:语言能力
     */
    @FormUrlEncoded
    @POST("edit_language")
    suspend fun editLanguage(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 第九步:求职意向
     */
    @FormUrlEncoded
    @POST("edit_intention")
    suspend fun editIntention(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 第九步:求职意向-标签
     */
    @FormUrlEncoded
    @POST("edit_tag")
    suspend fun editTag(@FieldMap params: Map<String, String>): BaseResult

    /**
     * 保存简历自动生成图片
     */
    @FormUrlEncoded
    @POST("save_resume_img")
    suspend fun saveResumeImage(@FieldMap params: Map<String, String>): Response<ImageInfo>

    /**
     * 删除简历自动生成图片
     */
    @DELETE("del_resume_img")
    suspend fun deleteResumeImage(@QueryMap params: Map<String, String>): BaseResult

    /**
     * 查询简历表数据
     */
    @GET("get_group_data")
    suspend fun getGroupDataCertificate(@QueryMap params: Map<String, String>): Response<CertificateInfo>

    /**
     * This is the same get_group_data request as the certificate call above. Only the declared
     * type differs, so the reply is decoded into EducationInfo, and the params should select an
     * education record.
     */
    @GET("get_group_data")
    suspend fun getGroupDataEducation(@QueryMap params: Map<String, String>): Response<EducationInfo>

    /**
     * This is the same endpoint again, decoded as ExperienceInfo. Use it when the params ask for a
     * work experience entry.
     */
    @GET("get_group_data")
    suspend fun getGroupDataExperience(@QueryMap params: Map<String, String>): Response<ExperienceInfo>

    /**
     * This is the same endpoint, decoded as LanguageInfo. The params must select a language record
     * for the body to fit this type.
     */
    @GET("get_group_data")
    suspend fun getGroupDataLanguage(@QueryMap params: Map<String, String>): Response<LanguageInfo>

    /**
     * This is the same endpoint, decoded as ProjectInfo. It is paired with editProject.
     */
    @GET("get_group_data")
    suspend fun getGroupDataProject(@QueryMap params: Map<String, String>): Response<ProjectInfo>

    /**
     * This is the same endpoint, decoded as TrainingInfo. It is paired with editTraining.
     */
    @GET("get_group_data")
    suspend fun getGroupDataTraining(@QueryMap params: Map<String, String>): Response<TrainingInfo>

    /**
     * 删除简历内容
     */
    @DELETE("del_group_data")
    suspend fun delGroupData(@QueryMap params: Map<String, String>): BaseResult

    /**
     * 首次编辑简历
     */
    @FormUrlEncoded
    @POST("first_edit")
    suspend fun firstEdit(@Field("pid") pid: String): BaseResult
}
