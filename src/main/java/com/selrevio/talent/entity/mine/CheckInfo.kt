/*
 * Wraps one integer, have_info, which has no default and cannot be null.
 */
package com.selrevio.talent.entity.mine

data class CheckInfo(
    val have_info: Int
)
