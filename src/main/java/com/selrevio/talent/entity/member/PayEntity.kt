/*
 * Carries a payment type, an untyped pay_param value and an oid; pay_type defaults to an empty
 * string, not null.
 */
package com.selrevio.talent.entity.member

data class PayEntity(
    var pay_type : String? = "",
    var pay_param : Any? = null,
    var oid: String? = null)
