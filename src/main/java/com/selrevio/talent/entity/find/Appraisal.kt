/*
 * Pairs a mutable Psychological list, starting empty, with utype and h5_url.
 */
package com.selrevio.talent.entity.find

data class Appraisal(
    var list: MutableList<Psychological> = mutableListOf(),
    var utype: String? = null,
    var h5_url: String? = null,
)
