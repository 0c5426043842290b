/*
 * Wraps a single read-only content string that defaults to null when omitted.
 */
package com.selrevio.talent.entity.message

data class CommonWord (
    val content: String? = null
)
