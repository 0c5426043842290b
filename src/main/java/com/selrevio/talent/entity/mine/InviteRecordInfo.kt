/*
 * Holds one invite record; every field is a nullable string, null by default.
 */
package com.selrevio.talent.entity.mine

data class InviteRecordInfo(
    val id: String? = null,
    val uid: String? = null,
    val from_uid: String? = null,
    val have_resume: String? = null,
    val create_date: String? = null,
    val mobile: String? = null
)
