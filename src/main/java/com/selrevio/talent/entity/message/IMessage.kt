/*
 * Holds one chat message: sender id, event and tip ids, content parts, and bad-word marker.
 */
package com.selrevio.talent.entity.message

data class IMessage(
    val event_id: String? = null,
    val from_uid: String? = null,
    val message_body: List<IContent>? = null,
    val tip_id: String? = null,
    val containBadWord: String? = null,
)
