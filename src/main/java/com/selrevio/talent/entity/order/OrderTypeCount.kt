/*
 * Holds order counts for each status, all kept as nullable strings.
 */
package com.selrevio.talent.entity.order

data class OrderTypeCount(
        var all: String? = null,
        var wait_pay: String? = null,
        var paid: String? = null,
        var cancel: String? = null,
        var pay_confirm: String? = null,
)
