/*
 * Holds one page of invite records along with summary counts.
 */
package com.selrevio.talent.entity.mine

/**
 * Only page is writable, and it starts at 1.
 */
data class InviteRecord(
    val no_resume_count:String?=null,
    val resume_count:String?=null,
    val all:String?=null,
    val list:MutableList<InviteRecordInfo> = mutableListOf(),
    var page:Int=1
)
