/*
 * Pairs a nullable name with a nullable URL, nested inside PersonPsyList.
 */
package com.selrevio.talent.entity.find

data class PsyResult(
    var name: String? = null,
    var url: String? = null
)
