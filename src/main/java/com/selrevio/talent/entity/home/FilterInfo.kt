/*
 * Describes one filter category: its key, name, option list and selected id.
 */
package com.selrevio.talent.entity.home

data class FilterInfo(
    var type:String?=null,//类型key字符串
    var typeName:String?=null,//类型name字符串
    var sortList:MutableList<SortInfo> = mutableListOf(),//筛选列表
    var sltId:String?="-999"//选中该类型筛选后的id
)
