/*
 * Order record whose fields all have defaults, so it can be built with no arguments.
 */
package com.selrevio.talent.entity.mine

/**
 * Only is_paid and the Long fields are var; residue_time defaults to -10, not 0.
 */
data class MemberOrder(
 val oid: String ?= null,
 val service_name: String ?= null,
 var is_paid: String ?= null,
 val pay_amount: String ?= null,
 val addtime: String ?= null,
 val payment_cn: String ?= null,
 val order_type: String ?= null,
 val cancel_time: String ?= null,
 val payment_time: String ?= null,
 var sys_cancel_time: Long = 0,
 val sys_add_time: String ?= null,
 var sys_time: Long = 0,
 var residue_time : Long = -10
)
