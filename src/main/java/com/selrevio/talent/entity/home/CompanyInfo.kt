package com.selrevio.talent.entity.home

import java.io.Serializable

/**
 * Every field has a default, so an instance can be built with no arguments and a missing value
 * stays null (or empty list / 0) instead of failing. Counts and IDs are held as strings, so parse
 * them before doing arithmetic. Serializable lets it travel in a Bundle or Intent, and img
 * elements must be serializable too, or writing fails at runtime.
 */
data class CompanyInfo(
    val companyname: String? = null,//":"企业名称",
    val short_name: String? = null,//":"公司简称",
    val logo: String? = null,//":"logo服务器地址",
    val logo_path: String? = null,//":"logo路径",
    val trade_cn: String? = null,//"":"所属行业",
    val trade: String? = null,//"":"所属行业行业ID",
    val nature_cn: String? = null,//"":"性质",
    val nature: String? = null,//"":"性质ID",
    val scale_cn: String? = null,//"":"规模",
    val scale: String? = null,//"":"规模ID",
    val count_jobs: String? = null,//"":"生效职位数",
    val count_resume: String? = null,//"":"简历数",
    val count_favoriter: String? = null,//"":"被关注数",
    val count_interview: String? = null,//"":"面试邀请数",
    val contents: String? = null,//"":"公司简介",
    val audit: String? = null,//"":"审核状态",
    val address: String? = null,//"":"公司地址",
    val contact: String? = null,//"":"公司联系人",
    val telephone: String? = null,//"":"公司电话",
    val reply_ratio: String? = null,//"":"回复比率",
    val reply_time: String? = null,//"":"回复时长",
    val img: List<ImageInfo> = arrayListOf(),//":"公司环境相片",
    val share_url: String? = null,//":"分享链接",
    val has_focus: Int = 0,//":是否被收藏"
    val province_city_cn: String? = null,// 所在地
) : Serializable
