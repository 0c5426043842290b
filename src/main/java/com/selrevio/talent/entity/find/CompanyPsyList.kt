/*
 * Mutable record whose properties all default to null, so a no-argument instance can be built.
 */
package com.selrevio.talent.entity.find

/**
 * Apart from the nested PsyResult, every property is a raw String. Status and the time fields get
 * no parsing or checking here.
 */
data class CompanyPsyList(
    var id: String? = null,
    var uid: String? = null,
    var fullname: String? = null,
    var invite_code: String? = null,
    var psy_id: String? = null,
    var psy_title: String? = null,
    var invite_uid: String? = null,
    var source: String? = null,
    var addtime: String? = null,
    var per_psy_id: String? = null,
    var status: String? = null,
    var psy_addtime: String? = null,
    var psy_endtime: String? = null,
    var res_id: String? = null,
    var channel: String? = null,
    var sign: String? = null,
    var result: PsyResult? = null,
)
