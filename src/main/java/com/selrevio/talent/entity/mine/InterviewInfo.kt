/*
 * Holds one interview record read from JSON by Gson. Every parameter has a default, so Kotlin
 * gives the class a no-argument constructor, and a key missing from the JSON keeps its default:
 * null for the text fields and 0 for status.
 */
package com.selrevio.talent.entity.mine

import com.google.gson.annotations.SerializedName

/**
 * The name field takes its value from either the fullname or the full_name key; if both appear,
 * Gson keeps the last one it reads.
 */
data class InterviewInfo(
        val did: String?=null,
        val resume_id:String?=null,
        val logo:String?=null,
        val jobs_name:String?=null,
        val status:Int=0,
        val short_name:String?=null,
        val company_name:String?=null,
        val address:String?=null,
        val interview_time:String?=null,
        val contact:String?=null,
        val telephone:String?=null,
        @SerializedName(value = "fullname",alternate = ["full_name"]) val full_name:String?=null,
        val current_cn:String?=null,
        val experience_cn:String?=null,
        val education_cn:String?=null,
        val district_cn:String?=null,
        val wage_cn:String?=null,
        val photo_img:String?=null,
        val intention_jobs:String?=null,
        val notes:String?=null,
        val interview_name:String?=null,
        val interview_time_cn:String?=null,
        val jobs_id:String?=null
)
