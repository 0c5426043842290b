/*
 * Describes one record as nullable strings, with its add and end times kept as strings rather than
 * dates, plus an optional nested PsyResult.
 */
package com.selrevio.talent.entity.find

data class PersonPsyList(
    var id: String? = null,
    var psy_title: String? = null,
    var status: String? = null,
    var source: String? = null,
    var psy_id: String? = null,
    var psy_addtime: String? = null,
    var psy_endtime: String? = null,
    var companyname: String? = null,
    var result: PsyResult? = null,
    var sign: String? = null,
    var invite_code: String? = null,
    var channel: String? = null
)
