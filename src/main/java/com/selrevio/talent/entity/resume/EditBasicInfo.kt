/*
 * Holds sixteen nullable strings of basic resume details, with equality, copy and toString built
 * from all of them.
 */
package com.selrevio.talent.entity.resume

data class EditBasicInfo(
    var pid: String? = null,
    var fullname: String? = null,
    var display_name: String? = null,
    var sex: String? = null,
    var sex_cn: String? = null,
    var birthdate: String? = null,
    var residence: String? = null,
    var education: String? = null,
    var education_cn: String? = null,
    var experience: String? = null,
    var experience_cn: String? = null,
    var weixin: String? = null,
    var marriage: String? = null,
    var marriage_cn: String? = null,
    var photo_img: String? = null,
    var email: String? = null
)
