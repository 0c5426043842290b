/*
 * Pairs a nullable id with a nullable name, both defaulting to null.
 */
package com.selrevio.talent.entity.member

data class Tag(
    var id: String? = null,
    var name: String? = null
)
