/*
 * Carries a status label, detail and time; every field may be null.
 */
package com.selrevio.talent.entity.message

data class PostStatus(
    val status_cn: String? = null,
    val status_detail: String? = null,
    val status_time: String? = null) {

}
