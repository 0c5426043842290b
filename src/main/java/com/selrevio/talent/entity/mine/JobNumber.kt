/*
 * Holds job counts; jobs_num_left alone is a non-null Int, defaulting to 0.
 */
package com.selrevio.talent.entity.mine

data class JobNumber(
    val jobs_num: String? = null,
    val jobs_num_tmp: String? = null,
    val jobs_num_left: Int = 0
)
