/*
 * Holds one contact record as nullable text fields, with the landline number split into a front
 * and back part, and is Serializable so it can be written out whole.
 */
package com.selrevio.talent.entity.home

import java.io.Serializable

/**
 * Every field defaults to null, so the no-argument constructor gives an empty record.
 */
data class ContactInfo(
    val contact: String? = null,//":"联系人",
    val mobile: String? = null,//":"手机",
    val telephone: String? = null,//":"电话",
    val landline_tel_first: String? = null,//":"座机电话前部",
    val landline_tel_next: String? = null,//":"座机电话后部",
    val email: String? = null,//":"邮箱",
    val qq: String? = null,//":"QQ",
    val wechat: String? = null,//":"微信",
    val province_city: String? = null,//"":"所在地",
    val address: String? = null,//"":"详细地址",
    val province_city_cn: String? = null,// 所在地
) : Serializable
