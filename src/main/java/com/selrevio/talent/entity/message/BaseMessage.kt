/*
 * Open class, so subclasses can extend it, holding read-only nullable event and tip ids.
 */
package com.selrevio.talent.entity.message

open class BaseMessage (
    val event_id: String? = null,
    val tip_id: String? = null
)
