/*
 * Holds the option maps for each filter category, each mapping strings to strings. Every category
 * defaults to null, so a missing category stays null rather than empty.
 */
package com.selrevio.talent.entity.home

import java.util.HashMap

/**
 * Only QS_wage is typed as a general Map; the rest are HashMap.
 */
data class FilterClassify (
    var QS_wage:Map<String,String>?=null,//期望月薪
    var QS_trade:HashMap<String,String>?=null,//期望行业
    var QS_education:HashMap<String,String>?=null,//学历要求
    var QS_experience:HashMap<String,String>?=null,//工作年限
    var QS_scale:HashMap<String,String>?=null,//企业规模
    var QS_refreshtime:HashMap<String,String>?=null,//更新时间
    var QS_chat_time:HashMap<String,String>?=null,//沟通时间
    var QS_interview_status:HashMap<String,String>?=null,//面试状态
)
