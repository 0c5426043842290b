/*
 * Groups PersonPsyList records with a count string and a detail URL.
 */
package com.selrevio.talent.entity.find

data class PersonPsy(
    var list: MutableList<PersonPsyList> = mutableListOf(),
    var count: String? = null,
    var detail_url: String? = null
)
