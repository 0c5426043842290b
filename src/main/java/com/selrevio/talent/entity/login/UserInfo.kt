package com.selrevio.talent.entity.login

import com.selrevio.talent.entity.home.CompanyInfo
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.mine.SetMeal
import java.io.Serializable

/**
 * 用户登录后 保存的信息
 */
data class UserInfo(

    val uid: String? = null,
    val utype: String? = null,
    val username: String? = null,
    val mobile: String? = null,
    val avatars: String? = null,
    val service_time: String? = null,
    val service_phone: String? = null,
    val is_create: String? = null,
    val resume: ResumeInfo?=null,
    val company: CompanyInfo?=null,
    val setmeal: SetMeal?=null,
    val wechat_info: WeChatInfo?=null,
    val wechat_ewm: String? = null,
    val promoter_open: String? = null


): Serializable
