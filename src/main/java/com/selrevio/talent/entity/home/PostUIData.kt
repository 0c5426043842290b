package com.selrevio.talent.entity.home

/**
 * 岗位实体类
 */
data class PostUIData(
    val firstUIList: List<PostInfo>,
    val secondUIList: List<List<PostInfo>>,
    val thirdUIList: List<List<List<PostInfo>>>
)
