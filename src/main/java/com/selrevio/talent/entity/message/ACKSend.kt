/*
 * Holds event and user ids, string flags defaulting to "0" and "1", and two mutable Long lists.
 */
package com.selrevio.talent.entity.message

data class ACKSend(
    val event_id: String? = null,
    var from_uid: String? = null,
    var to_uid: String? = null,
    val is_group: String? = "0",
    val c_timest: MutableList<Long> = mutableListOf(),
    val s_timest: MutableList<Long> = mutableListOf(),
    val s_ack: String = "1"
)
