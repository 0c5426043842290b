/*
 * Holds six optional text values for an order, each null until set, and is Java-serializable.
 */
package com.selrevio.talent.entity.order

data class Params(
    var jobs_id: String? = null,
    var resume_id: String? = null,
    var days: String? = null,
    var points: String? = null,
    var starttime: String? = null,
    var endtime: String? = null
) : java.io.Serializable
