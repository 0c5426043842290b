/*
 * Mutable record of nullable id, days and sort strings, plus three float amounts defaulting to
 * zero.
 */
package com.selrevio.talent.entity.member

data class ChooseArr(
    var id: String? = null,
    var days: String? = null,
    var points: Float = 0.0f,
    var sort: String? = null,
    var price: Float = 0.0f,
    var price_points: Float = 0.0f
)
