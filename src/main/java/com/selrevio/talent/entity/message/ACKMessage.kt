/*
 * Read-only fields: an event id, an IContent body, a tip id and containBadWord, each defaulting to
 * null.
 */
package com.selrevio.talent.entity.message

data class ACKMessage(
    val event_id: String? = null,
    val message_body: IContent? = null,
    val tip_id: String? = null,
    val containBadWord: String? = null
)
