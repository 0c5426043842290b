/*
 * Pairs a log value with its add time, both nullable strings.
 */
package com.selrevio.talent.entity.mine

data class SetMealDetail(val log_value: String? = null,
                         val log_addtime: String? = null)
