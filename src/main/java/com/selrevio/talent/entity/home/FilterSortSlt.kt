/*
 * Records the selected id for each filter category and is Serializable, so it can be written out
 * with Java serialization.
 */
package com.selrevio.talent.entity.home

import java.io.Serializable

data class FilterSortSlt(
    var QSWageId: String? = null,          //期望月薪
    var QSTradeId: String? = null,         //期望行业
    var QSEducationId: String? =null,      //学历要求
    var QSExperienceId: String? = null,    //工作年限
    var QSScaleId: String? = null,         //企业规模
    var QSRefreshtimeId: String? = null,   //更新时间
    var QSChatTimeId: String?="-888",       //最近沟通时间
    var QSInterviewStatusId: String?="-888" //面试状态
) : Serializable
